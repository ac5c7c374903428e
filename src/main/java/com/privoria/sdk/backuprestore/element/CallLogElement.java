/*
 * Holds one call log entry as a Gson-mapped value, and each field carries a fixed JSON key and is
 * marked exposed. The constructor fills every field except the id, which stays 0 until setId
 * assigns it. Equality covers all six fields.
 */
package com.privoria.sdk.backuprestore.element;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallLogElement extends Element {
    /**
     * SerializedName fixes the JSON key, and Expose lets a Gson instance configured to include
     * only exposed fields still read and write the field.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("cachedName")
    @Expose
    private String cachedName;
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("date")
    @Expose
    private long date;

    public CallLogElement(String number, String cachedName, int duration, int type, long date) {
        this.number = number;
        this.cachedName = cachedName;
        this.duration = duration;
        this.type = type;
        this.date = date;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCachedName() {
        return this.cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof CallLogElement) {
            CallLogElement element = (CallLogElement) obj;
            // Strings compare null-safely, so two null numbers or two null cached names count as
            // equal. Because the check uses instanceof, a subclass instance with matching fields
            // also compares equal.
            return this.id == element.id &&
                    (number != null ? number.equals(element.number) : element.number == null) &&
                    this.type == element.type && this.date == element.date && this.duration == element.duration &&
                    (cachedName != null ? cachedName.equals(element.cachedName) : element.cachedName == null);

        }
        return false;
    }

    @Override
    public int hashCode() {

        // Starts from Element's hash, then mixes in each field with the usual multiply-by-31 step.
        int result = super.hashCode();
        // Longs are folded to int by XORing their high and low halves. For example, id 0x100000005
        // gives 5 ^ 1 = 4, so ids that differ only in the high half can share this term.
        result = 31 * result + (int) (this.id ^ (this.id >>> 32));
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (cachedName != null ? cachedName.hashCode() : 0);
        result = 31 * result + this.duration;
        result = 31 * result + this.type;
        result = 31 * result + (int) (this.date ^ (this.date >>> 32));
        return result;
    }
}
