/*
 * Carries one contact's vCard text and its origin, the SIM card or the phone's memory.
 */
package com.privoria.sdk.backuprestore.element;

import java.util.Objects;

/**
 * A contact as a vCard, from the phone's memory or from the SIM card.
 */
public class ContactElement extends Element {

    public enum Type {
        SIM,
        LOCAL
    }

    private final Type type;
    private final String vCard;

    public ContactElement(Type type, String vCard) {
        this.type = type;
        this.vCard = vCard;
    }

    public Type getType() {
        return type;
    }

    public String getVCard() {
        return vCard;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals checks the exact class before the casts, so another class gives false
        // instead of a ClassCastException. Equal contacts need the same id, origin and vCard text.
        return super.equals(o) && type == ((ContactElement) o).type && Objects.equals(vCard, ((ContactElement) o).vCard);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(type, vCard);
    }
}
