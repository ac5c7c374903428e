package com.privoria.sdk.backuprestore.element;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A part of an MMS: its text, or the name of the file beside the MMS list that holds its data.
 */
public class MessageSubElement {
    /**
     * The JSON keys come from SmsElement.Constants and "ct". They must stay as they are for files
     * already written to be read back.
     */
    @Expose
    @SerializedName(SmsElement.Constants.JSON_PART_ID)
    private String messageId;
    @Expose
    @SerializedName("ct")
    private String contentType;
    @Expose
    @SerializedName(SmsElement.Constants.JSON_PART_TEXT)
    private String text;
    @Expose
    @SerializedName(SmsElement.Constants.JSON_PART_DATA)
    private String fileName;

    public MessageSubElement(String messageId, String contentType, String text, String fileName) {
        this.messageId = messageId;
        this.contentType = contentType;
        this.text = text;
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }
}
