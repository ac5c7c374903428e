/*
 * Base of every element: an id, a state starting at ORIGINAL, and a progression. All three are
 * transient, so Gson leaves them out of element JSON.
 */
package com.privoria.sdk.backuprestore.element;

import com.privoria.sdk.backuprestore.State;

/**
 * Base of the elements of a category (one contact, one SMS, one media file...).
 */
public class Element {
    protected transient long id;
    private transient State state = State.ORIGINAL;
    private transient double progression;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public double getProgression() {
        return progression;
    }

    public void setProgression(double progression) {
        this.progression = progression;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the exact class and the id only, so two elements of one class that both
        // have id 0 are equal.
        return this == o || (o != null && getClass() == o.getClass() && id == ((Element) o).id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does, so equal ids give equal hashes,
        // as equals needs.
        return (int) (id ^ (id >>> 32));
    }

    public static String decodeString(String value) {
        return value;
    }
}
