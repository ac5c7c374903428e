/*
 * Extends the SMS element with the fields of a multimedia message. These are its parts as a list
 * of sub-elements, plus class, type, content type, response status, version and priority strings,
 * each bound to a short JSON key for Gson. A nested Constants class adds MMS names and MIME type
 * lists on top of the SMS constants, and the lists are built when that class is first initialized.
 */
package com.privoria.sdk.backuprestore.element;

import com.privoria.sdk.backuprestore.utils.SplitedOperationsHolder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MmsElement extends SmsElement {
    /**
     * Only the part list is private; the other fields are protected, so subclasses and this
     * package can reach them directly.
     */
    @SerializedName("part_list")
    @Expose
    private List<MessageSubElement> partList;
    @SerializedName("m_cls")
    @Expose
    protected String messageClass;
    @SerializedName("m_type")
    @Expose
    protected String messageType;
    @SerializedName("ct_t")
    @Expose
    protected String contentType;
    @SerializedName("resp_st")
    @Expose
    protected String responseStatus;
    @SerializedName("v")
    @Expose
    protected String mmsVersion;
    @SerializedName("pri")
    @Expose
    protected String priority;

    /**
     * Returns the stored list itself, and setPartList stores the caller's list, so changes made
     * through either reference show up in this element.
     */
    public List<MessageSubElement> getPartList() {
        return partList;
    }

    public void setPartList(List<MessageSubElement> partList) {
        this.partList = partList;
    }

    public String getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(String messageClass) {
        this.messageClass = messageClass;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getMmsVersion() {
        return mmsVersion;
    }

    public void setMmsVersion(String mmsVersion) {
        this.mmsVersion = mmsVersion;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Extending SmsElement.Constants makes the SMS constants reachable through
     * MmsElement.Constants as well.
     */
    public static class Constants extends SmsElement.Constants {


        public static final String CONTENT_MMS = "";
        public static final String CONTENT_MMS_PART = "";
        public static final String CONTENT_MMS_PART_NAME = "";
        public static final String CONTENT_MMS_ADDRESS_NAME = "";
        public static final String TYPE_DATA_TEXT = "";
        /**
         * Each entry comes from one of two decode helpers, alternating between them. These calls
         * run during class initialization, so an exception thrown by a decoder surfaces as
         * ExceptionInInitializerError on first use of Constants.
         */
        public static final String[] TYPES_DATA_IMG = {SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode("")};
        /**
         * This array is built the same alternating way, starting with the other helper.
         */
        public static final String[] TYPES_DATA_MUSIC = {EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode("")};
        /**
         * The array references are final but their elements are not, so any caller can overwrite
         * an entry.
         */
        public static final String[] TYPES_DATA_MOVIES = {EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode(""), SplitedOperationsHolder.decode(""), EventReminders.decode("")};
    }
}
