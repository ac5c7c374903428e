/*
 * Collects ContentProviderOperations into batches of at most 100 and later applies them one batch
 * at a time through the content resolver. Adding fills the newest batch and opens another once it
 * is full, so 250 operations become batches of 100, 100 and 50. Commit drains the batches oldest
 * first and joins their results in the same order.
 */
package com.privoria.sdk.backuprestore.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class SplitedOperationsHolder {
    private static final int MAX_BATCH_SIZE = 100;

    private ArrayDeque<ArrayBlockingQueue<ContentProviderOperation>> batches;

    public SplitedOperationsHolder() {
        batches = new ArrayDeque<>();
    }

    public void clear() {
        batches.clear();
    }

    public void add(ContentProviderOperation... operations) {
        for (ContentProviderOperation operation : operations) {
            addOperation(operation);
        }
    }

    /**
     * When newBatch is true, the operations start a new batch even if the last one has room. Each
     * applyBatch call sees only its own batch, so operations that refer to earlier results must
     * share one.
     */
    public void add(boolean newBatch, ContentProviderOperation... operations) {
        if (newBatch) {
            batches.add(new ArrayBlockingQueue<ContentProviderOperation>(MAX_BATCH_SIZE));
        }
        for (ContentProviderOperation operation : operations) {
            addOperation(operation);
        }
    }

    private boolean addOperation(ContentProviderOperation operation) {
        boolean result = false;
        if (batches.isEmpty()) {
            batches.add(new ArrayBlockingQueue<ContentProviderOperation>(MAX_BATCH_SIZE));
        }
        try {
            // ArrayBlockingQueue.add throws IllegalStateException on a full queue, so overflow
            // normally goes to the catch below, which opens a new batch and retries.
            if (!batches.getLast().add(operation)) {
                batches.add(new ArrayBlockingQueue<ContentProviderOperation>(MAX_BATCH_SIZE));
                result = addOperation(operation);
            } else {
                result = true;
            }
        } catch (IllegalStateException e) {
            // current batch is full: start a new one
            batches.add(new ArrayBlockingQueue<ContentProviderOperation>(MAX_BATCH_SIZE));
            return addOperation(operation);
        } catch (Exception e) {
        }
        // Stays false when any other exception was caught, such as NullPointerException for a null
        // operation; that operation is not stored.
        return result;
    }

    public ContentProviderResult[] commit(Context context, String authority) throws RemoteException, OperationApplicationException {
        List<ContentProviderResult> results = new ArrayList<>();
        // pop removes each batch before it is applied, so if applyBatch throws, earlier batches
        // stay applied, the failing batch is gone, and later batches remain queued.
        while (!batches.isEmpty()) {
            results.addAll(Arrays.asList(context.getContentResolver().applyBatch(authority, new ArrayList<>(batches.pop()))));
        }
        return results.toArray(new ContentProviderResult[results.size()]);
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String paramString) {
        char[] arrayOfChar = new char[paramString.length()];
        int j;
        for (int i = j = arrayOfChar.length - 1; i >= 0; i = j) {
            char ch = paramString.charAt(j);
            arrayOfChar[j] = (char)(ch ^ 0x6F);
            if (--i < 0)
                break;
            arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x9);
            j = --i;
        }
        return new String(arrayOfChar);

    }
}
