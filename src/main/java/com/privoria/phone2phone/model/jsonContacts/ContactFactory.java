/*
 * Rebuilds a vCard from a contact read from contacts.json and returns whatever
 * ContactHelper.insert reports for that vCard text.
 */
package com.privoria.phone2phone.model.jsonContacts;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.privoria.sdk.backuprestore.helper.ContactHelper;

import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * One contact of a contacts.json list, as a phone without vCards sends it.
 */
public class ContactFactory {
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("phones")
    public List<String> phones = new ArrayList<>();

    @Expose
    @SerializedName("emails")
    public List<String> emails = new ArrayList<>();

    /**
     * Adds the contact to the phone's memory.
     */
    public Boolean restoreIntoContactBook(Context context) {
        // Only the formatted name, the phones and the emails are carried. Each list entry becomes
        // its own TEL or EMAIL property, so duplicates stay duplicated and an empty list adds
        // none.
        VCard vCard = new VCard();
        vCard.setFormattedName(name);
        for (String phone : phones) {
            vCard.addTelephoneNumber(phone);
        }
        for (String email : emails) {
            vCard.addEmail(email);
        }
        return ContactHelper.insert(context, Ezvcard.write(vCard).go());
    }
}
