/*
 * Holds a SQL-style selection string with its arguments; excludeType adds a type condition to both
 * on Lollipop and later, and the getters return the current pair.
 */
package com.privoria.sdk.backuprestore.helper;

import android.os.Build;

import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulate query selection and selection args
 */
class QuerySelection {

    private String selection;
    private String[] selectionArgs;

    public QuerySelection excludeType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (selection == null) {
                selection = "type !=?";
            } else {
                selection += ThreadLockHelper.decodeString("");
            }
            List<String> tmp = new ArrayList<>();
            if (selectionArgs != null) {
                tmp = new ArrayList<>(Arrays.asList(selectionArgs));
            } else {
                selectionArgs = new String[1];
            }
            // Arguments keep their order with the new one last: null args become ["4"], and ["a"]
            // becomes ["a", "4"] because toArray allocates a larger array when the given one is
            // too short.
            tmp.add(String.valueOf(4));
            selectionArgs = tmp.toArray(selectionArgs);
        }
        return this;
    }


    public QuerySelection(String selection, String... selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }


}
