/*
 * Collects the values of one element from cursor columns and turns them into a ten-entry value
 * row. The constructor fixes package name and label. fillFrom can then be called with one or more
 * cursors, each time filling only fields still null or empty, so the first non-empty value seen
 * wins; toValues is read afterwards.
 */
package com.privoria.sdk.backuprestore.helper;

import android.database.Cursor;

import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.utils.operations.OperationsResolver;

/**
 * Record filled from cursor columns
 */
class ElementRecord {
    String packageName;
    String label;
    String summary;
    String title;
    String data;
    String primaryId;
    String secondaryId;
    String path;
    /**
     * -1 marks the kind as not yet read; fillFrom reads it only while it is -1, so once any cursor
     * supplies a kind it is kept.
     */
    int kind = -1;

    ElementRecord(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    /**
     * get values
     *
     * @return ("", package name, label, summary, title, type, data, primaryId, secondaryId, path)
     */
    Object[] toValues() {
        // return null if not enough information
        if (kind == 0 && ((primaryId == null || primaryId.equals("")) && (secondaryId == null || secondaryId.equals("")))) {
            // With kind 0, primaryId "" and secondaryId null the record yields null; the same
            // record with secondaryId "7" yields a row. Any other kind never returns null here.
            return null;
        }
        return new Object[]{"", packageName, label, summary, title, kind, data, primaryId, secondaryId, path};
    }

    /**
     * Returns this so calls can chain; the cursor must already sit on a row.
     */
    ElementRecord fillFrom(Cursor cursor) {
        // title
        if (title == null || title.equals("")) {
            String t = cursor.getString(cursor.getColumnIndex(Element.decodeString("")));
            if (t != null && !t.equals("")) {
                title = t;
            }
        }
        // summary
        if (summary == null || summary.equals("")) {
            String s = cursor.getString(cursor.getColumnIndex(OperationsResolver.decodeString("")));
            if (s != null && !s.equals("")) {
                summary = s;
            }
        }
        // kind
        if (kind == -1) {
            kind = cursor.getInt(cursor.getColumnIndex(Element.decodeString("")));
        }
        // data
        if (data == null || data.equals("")) {
            String mData = cursor.getString(cursor.getColumnIndex(OperationsResolver.decodeString("")));
            if (mData != null && !mData.equals("")) {
                data = mData;
            }
        }
        // primary id
        if (primaryId == null || primaryId.equals("")) {
            String cid = cursor.getString(cursor.getColumnIndex(Element.decodeString("")));
            if (cid != null && !cid.equals("")) {
                primaryId = cid;
            }
        }
        // secondary id
        if (secondaryId == null || secondaryId.equals("")) {
            String cId = cursor.getString(cursor.getColumnIndex(OperationsResolver.decodeString("")));
            if (cId != null && !cId.equals("")) {
                secondaryId = cId;
            }
        }
        // path
        if (path == null || path.equals("")) {
            String cPath = cursor.getString(cursor.getColumnIndex(Element.decodeString("")));
            if (cPath != null && !cPath.equals("")) {
                path = cPath;
            }
        }
        return this;
    }
}
