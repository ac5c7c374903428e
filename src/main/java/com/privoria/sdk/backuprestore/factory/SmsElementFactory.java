/*
 * Reads SMS rows from the Telephony provider into SmsElement objects, counts them, and writes them
 * back, with JSON storage inherited from JsonElementFactory. Listing and counting both run a
 * content-resolver query with an optional selection, arguments and sort order. createElement maps
 * one cursor row to an element and toValues maps an element back to columns; the sent folder
 * stands for the sent type and every other folder for inbox. getContentUri and createElement are
 * overridable, so the MMS factory reuses the listing loop on its own table. checkCanRestore
 * refuses a restore unless this app is the default SMS app.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.SmsElement;
import com.privoria.sdk.backuprestore.exception.ChangeSMSAppException;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SMS of the Telephony provider, kept as a JSON list. Writing them back needs the app to be the
 * default SMS app.
 */
public class SmsElementFactory extends JsonElementFactory {
    private static SmsElementFactory instance;

    protected SmsElementFactory() {
        super(0.01, 0.02);
    }

    public static synchronized SmsElementFactory getInstance() {
        if (instance == null) {
            instance = new SmsElementFactory();
        }
        return instance;
    }

    protected Uri getContentUri() {
        return Telephony.Sms.CONTENT_URI;
    }

    @Override
    protected Type getListType() {
        return new SmsElementListType(this).getType();
    }

    public CategoryQuery queryCategoryWithSelections(Context context, String selection, String[] args, String sortOrder) throws ElementFactoryException {
        CategoryQuery categoryQuery = new CategoryQuery();
        try (Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, args, sortOrder)) {
            // Only the row count is filled and the size fields keep their defaults. A null cursor
            // counts as 0.
            categoryQuery.count = cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        return categoryQuery;
    }

    public List<Element> createElementsFromSystemWithSelections(Context context, String selection, String[] args, String sortOrder) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, args, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // createElement is overridable, so the MMS subclass builds MmsElements from this
                // same loop.
                elements.add(createElement(context, cursor));
            }
        } catch (RuntimeException e) {
            // Cursor failures, such as a missing column, become ElementFactoryException.
            throw new ElementFactoryException(e);
        }
        return elements;
    }

    protected Element createElement(Context context, Cursor cursor) {
        // Only MESSAGE_TYPE_SENT maps to the sent folder; every other type becomes inbox.
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE));
        SmsElement element = new SmsElement(
                cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)),
                cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY)),
                cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.READ)),
                cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)),
                type == Telephony.Sms.MESSAGE_TYPE_SENT ? SmsElement.Constants.JSON_FOLDER_SENT : SmsElement.Constants.JSON_FOLDER_INBOX);
        // The provider's row id is kept as the element id.
        element.setId(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms._ID)));
        return element;
    }

    protected ContentValues toValues(SmsElement element) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, element.getAddress());
        values.put(Telephony.Sms.BODY, element.getMessage());
        values.put(Telephony.Sms.READ, element.getReadState());
        values.put(Telephony.Sms.DATE, element.getDate());
        // The inverse of createElement: the sent folder gives MESSAGE_TYPE_SENT and any other
        // folder gives MESSAGE_TYPE_INBOX. _ID is not set, so the provider assigns a new one.
        values.put(Telephony.Sms.TYPE, SmsElement.Constants.JSON_FOLDER_SENT.equals(element.getFolderName()) ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_INBOX);
        return values;
    }

    @Override
    protected boolean insert(Context context, Element element) {
        // A null uri returned by the provider is reported as failure.
        return context.getContentResolver().insert(getContentUri(), toValues((SmsElement) element)) != null;
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        return filterCriteria != null ? queryCriteria(context, filterCriteria) : queryCategoryWithSelections(context, null, null, null);
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) throws ElementFactoryException {
        // The filter is ignored and every SMS is listed.
        return createElementsFromSystemWithSelections(context, null, null, null);
    }

    @Override
    protected void checkCanRestore(Context context) throws ElementFactoryException {
        // Android lets only the default SMS app write to the SMS provider, so otherwise the
        // restore stops with ChangeSMSAppException.
        if (!context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            throw new ElementFactoryException(new ChangeSMSAppException());
        }
    }
}
