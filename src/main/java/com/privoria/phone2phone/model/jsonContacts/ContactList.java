/*
 * Gson model for a JSON object whose contact_list array maps to ContactFactory entries; the list
 * starts empty instead of null.
 */
package com.privoria.phone2phone.model.jsonContacts;

import com.privoria.phone2phone.StringDecoder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactList {
    @Expose
    @SerializedName("contact_list")
    public List<ContactFactory> contactFactoryList  = new ArrayList<>() ;

    private final static String logTag = StringDecoder.decode("");

}
