/*
 * Reading starts from the ids of raw contacts not marked deleted, split into SIM and non-SIM by
 * account type. Each id is then turned into a vCard from its data rows, keeping only the name,
 * phones and emails, and the vCard is serialized to text for the element. Writing parses the first
 * vCard of the text and inserts, in one batch, a raw contact with no account plus one data row per
 * field. Every data row points back to the raw contact through result index 0.
 */
package com.privoria.sdk.backuprestore.helper;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.element.ContactElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.SplitedOperationsHolder;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.StructuredName;

/**
 * Reads the contacts of the contacts provider as vCards, and writes vCards back as new contacts. A
 * contact is a SIM contact when its account type names the SIM card.
 */
public class ContactHelper {

    public static int getCountForType(Context context, ContactElement.Type type) throws ElementFactoryException {
        // Counts the ids only; no data rows are read.
        return getRawContactIds(context, type).size();
    }

    public static List<Element> getValuesForType(Context context, ContactElement.Type type, EventListener eventListener, File rootFile, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        List<Element> elements = new ArrayList<>();
        for (long rawContactId : getRawContactIds(context, type)) {
            // Blocks here while paused, so a pause takes effect between contacts.
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            // The element carries the vCard text, not the parsed object.
            ContactElement element = new ContactElement(type, Ezvcard.write(readVCard(context, rawContactId)).go());
            element.setId(rawContactId);
            elements.add(element);
        }
        return elements;
    }

    private static List<Long> getRawContactIds(Context context, ContactElement.Type type) throws ElementFactoryException {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts.DELETED + "=0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String accountType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE));
                // A null account type counts as non-SIM. The match is case-insensitive and on a
                // substring, so any account type containing sim counts as SIM.
                boolean sim = accountType != null && accountType.toLowerCase(Locale.ROOT).contains("sim");
                // For the SIM type only SIM rows are kept; for any other type, LOCAL included,
                // only non-SIM rows are kept.
                if (sim == (type == ContactElement.Type.SIM)) {
                    ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID)));
                }
            }
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        return ids;
    }

    private static VCard readVCard(Context context, long rawContactId) {
        VCard vCard = new VCard();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                String data1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                // Each data row is sorted by MIME type. Rows of any other type are skipped, and a
                // second name row replaces the first.
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    vCard.setFormattedName(data1);
                    StructuredName name = new StructuredName();
                    // The given name is in DATA2 and the family name in DATA3, the same columns
                    // that insert writes back.
                    name.setGiven(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2)));
                    name.setFamily(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA3)));
                    vCard.setStructuredName(name);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    vCard.addTelephoneNumber(data1);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    vCard.addEmail(data1);
                }
            }
        }
        // A contact with no recognised rows gives an empty vCard.
        return vCard;
    }

    /**
     * Adds the contact of the vCard to the phone's memory.
     */
    public static boolean insert(Context context, String vCardText) {
        // Only the first vCard of the text is used; text without one gives false.
        VCard vCard = Ezvcard.parse(vCardText).first();
        if (vCard == null) {
            return false;
        }
        SplitedOperationsHolder holder = new SplitedOperationsHolder();
        // A null account type and name put the contact in the phone's memory. This must be the
        // first operation, since each data row refers back to result 0.
        holder.add(true, ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        StructuredName name = vCard.getStructuredName();
        // The name row is always added, with null values when the vCard has no name.
        holder.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA1, vCard.getFormattedName() == null ? null : vCard.getFormattedName().getValue())
                .withValue(ContactsContract.Data.DATA2, name == null ? null : name.getGiven())
                .withValue(ContactsContract.Data.DATA3, name == null ? null : name.getFamily())
                .build());
        for (ezvcard.property.Telephone telephone : vCard.getTelephoneNumbers()) {
            holder.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.Data.DATA1, telephone.getText()).build());
        }
        for (ezvcard.property.Email email : vCard.getEmails()) {
            holder.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(ContactsContract.Data.DATA1, email.getValue()).build());
        }
        try {
            holder.commit(context, ContactsContract.AUTHORITY);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the batch is applied, the back reference fills in the raw contact id from the result of
     * operation 0.
     */
    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
