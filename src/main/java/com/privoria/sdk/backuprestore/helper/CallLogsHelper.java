/*
 * Wraps access to the call log provider: counting and reading the rows that match a selection, and
 * inserting one call. The reads turn any runtime failure, including a missing column, into
 * ElementFactoryException, while insert lets exceptions through.
 */
package com.privoria.sdk.backuprestore.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the calls of the call log provider.
 */
public class CallLogsHelper {

    public static int queryElementsFromSystemWithSelections(Context context, String selection, String[] args, String sortOrder) throws ElementFactoryException {
        // The cursor is closed by try-with-resources, and a null cursor counts as zero.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, args, sortOrder)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
    }

    /**
     * An empty result or a null cursor gives an empty list.
     */
    public static List<Element> createElementsFromSystemWithSelections(Context context, String selection, String[] args, String sortOrder) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, args, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // Each row's number, cached name, duration, type and date are read by column name.
                // A missing column throws, and the exception is wrapped below.
                CallLogElement element = new CallLogElement(
                        cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                // The provider row id becomes the element id.
                element.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)));
                elements.add(element);
            }
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        return elements;
    }

    /**
     * The element id is not written, so the provider assigns a new row id.
     */
    public static boolean insert(Context context, CallLogElement element) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, element.getNumber());
        values.put(CallLog.Calls.CACHED_NAME, element.getCachedName());
        values.put(CallLog.Calls.DURATION, element.getDuration());
        values.put(CallLog.Calls.TYPE, element.getType());
        values.put(CallLog.Calls.DATE, element.getDate());
        // Success means the provider returned a row URI; a null result gives false.
        return context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values) != null;
    }
}
