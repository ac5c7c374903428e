/*
 * Models one SMS for backup and restore, serialized by Gson under the names in the @SerializedName
 * annotations. The nested Constants class collects JSON keys, the SMS content URI prefix and the
 * "1"/"0" read-state values. readState is kept as a String, not a boolean. equals compares the
 * inherited id plus all five fields. hashCode starts from super.hashCode() and folds in the same
 * five fields, with a null field adding 0.
 */
package com.privoria.sdk.backuprestore.element;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmsElement extends Element
{
    /**
     * Filled from the constructor's dest argument.
     */
    @Expose
    @SerializedName("address")
    protected String address;
    @Expose
    @SerializedName("body")
    protected String message;
    /**
     * Stored as text, meant to be compared with READ_STATE_VALUE ("1") or UNREAD_STATE_VALUE
     * ("0").
     */
    @Expose
    @SerializedName("read")
    protected String readState;
    @Expose
    @SerializedName("date")
    protected String date;
    @Expose
    @SerializedName("folderName")
    protected String folderName;
    
    public static class Constants
    {
        public static final String JSON_DATE = "date";
        public static final String JSON_PART_ID = "mid";
        public static final String JSON_CONTENT_TYPE = "";
        public static final String JSON_MSG_CLASS = "";
        public static final String JSON_READ_STATE = "read";
        public static final String JSON_PART_TEXT = "text";
        public static final String JSON_PART_DATA = "_data";
        public static final String JSON_FOLDER_SENT = "sent";
        public static final String JSON_PART_TYPE = "";
        public static final String JSON_PART_LIST = "part_list";
        public static final String JSON_FOLDER_TYPE = "type";
        public static final String JSON_MSG_TYPE = "m_type";
        public static final String JSON_MSG_PRIORITY = "";
        public static final String JSON_TR_ID = "";
        public static final String JSON_ADDRESS = "address";
        public static final String JSON_MSG_VERSION = "";
        public static final String JSON_FOLDER_NAME = "folderName";
        public static final String JSON_MSG_RESP_STATUS = "resp_st";
        public static final String JSON_BODY = "body";
        public static final String JSON_ID = "";
        public static final String JSON_FOLDER = "msg_box";
        public static final String CONTENT_SMS = "content://sms/";
        public static final String JSON_FOLDER_INBOX = "inbox";
        /**
         * These are instance fields set by the constructor, unlike the static keys above, so
         * reading them needs a Constants object.
         */
        public final String READ_STATE_VALUE;
        public final String UNREAD_STATE_VALUE;
        
        public Constants()
        {
            this.READ_STATE_VALUE = "1";
            this.UNREAD_STATE_VALUE = "0";
        }
    }
    
    public SmsElement(final String dest, final String message, final String readState, final String date, final String folderName) {
        this.address = dest;
        this.message = message;
        this.readState = readState;
        this.date = date;
        this.folderName = folderName;
    }
    
    /**
     * Leaves every field null so the element can be filled through the setters or by Gson.
     */
    public SmsElement() {
    }
    
    public String getAddress() {
        return this.address;
    }
    
    public void setDate(final String date) {
        this.date = date;
    }
    
    public String getDate() {
        return this.date;
    }
    
    public void setReadState(final String readState) {
        this.readState = readState;
    }
    
    public void setAddress(final String address) {
        this.address = address;
    }
    
    public String getReadState() {
        return this.readState;
    }
    
    /**
     * Each step multiplies by 31 and then adds a field's hash. For example, with super.hashCode()
     * 0 and only address "a" (hash 97) set, the result is 97 multiplied by 31 four times, which is
     * 89581537.
     */
    @Override
    public int hashCode() {
        int hashCode = super.hashCode() * 31;
        if (this.address != null) {
            hashCode = hashCode + this.address.hashCode();
        }
        hashCode *= 31;
        if (this.message != null) {
            hashCode = hashCode + this.message.hashCode();
        }
        hashCode *= 31;
        if (this.readState != null) {
            hashCode = hashCode + this.readState.hashCode();
        }
        hashCode *= 31;
        if (this.date != null) {
            hashCode = hashCode + this.date.hashCode();
        }
        hashCode *= 31;
        if (this.folderName != null) {
            hashCode = hashCode + this.folderName.hashCode();
        }
        return hashCode;
    }
    
    public boolean equals(Object o) {
        // Starts true, and each field check ANDs into it, so every field is still checked after a
        // mismatch.
        boolean b = true;
        if (this == o) {
            b = true;
        }
        else if (o instanceof SmsElement && this.id == ((SmsElement)o).id) {
            // A null field matches only a null field on the other side.
            if (this.address != null) {
                b &= (this.address.equals(((SmsElement)o).address));
            }
            else {
                b &= (((SmsElement)o).address == null);
            }
            if (this.message != null) {
                b &= this.message.equals(((SmsElement)o).message);
            }
            else {
                b &= (((SmsElement)o).message == null);
            }
            if (this.date != null) {
                b &= this.date.equals(((SmsElement)o).date);
            }
            else {
                b &= (((SmsElement)o).date == null);
            }
            if (this.readState != null) {
                b &= this.readState.equals(((SmsElement)o).readState);
            }
            else {
                b &= (((SmsElement)o).readState == null);
            }
            if (this.folderName != null) {
                b &= this.folderName.equals(((SmsElement)o).folderName);
            }
            else {
                b &= (((SmsElement)o).folderName == null);
            }
        }
        else {
            // Covers null, non-SmsElement arguments and a different id.
            b = false;
        }
        return b;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public void setMessage(final String message) {
        this.message = message;
    }
    
    public String getFolderName() {
        return this.folderName;
    }
    
    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }
}
