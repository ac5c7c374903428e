/*
 * Checks each named permission and, only when some are not granted and the activity is a
 * PermissionRequestActivity, posts the system request to the UI thread while the calling thread
 * waits on a one-shot latch. The activity's callback fills the results map and releases the latch,
 * and those answers then replace the checked states.
 */
package com.privoria.sdk.backuprestore.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Answers whether permissions are granted, asking the user on the UI thread for those that are not;
 * the calling worker thread waits for the answer, which the activity hands back through
 * {@link #onRequestPermissionsResult}. A name that is empty names no permission and is not asked.
 */
public class PermissionManager {
    /**
     * The activity forwards only results that carry this code.
     */
    static final int REQUEST_CODE = 4242;
    private static PermissionManager instance;

    private CountDownLatch answered;
    private Map<String, Integer> results;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public synchronized Map<String, Integer> requestPermissions(final Activity activity, String[] permissions) {
        Map<String, Integer> states = new HashMap<>();
        final List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (permission == null || permission.isEmpty()) {
                continue;
            }
            int state = ContextCompat.checkSelfPermission(activity, permission);
            states.put(permission, state);
            if (state != PackageManager.PERMISSION_GRANTED) {
                toAsk.add(permission);
            }
        }
        // With nothing to ask, or no activity to hand the answer back, the states are returned as
        // checked.
        if (toAsk.isEmpty() || !(activity instanceof PermissionRequestActivity)) {
            return states;
        }
        // Both are set before the request is posted, so the callback finds this request's latch
        // and map.
        answered = new CountDownLatch(1);
        results = new HashMap<>();
        activity.runOnUiThread(() -> ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), REQUEST_CODE));
        try {
            answered.await();
            states.putAll(results);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return states;
    }

    /**
     * Not synchronized: it runs on the UI thread while requestPermissions holds the lock and
     * waits, so taking the lock here would never return.
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (answered == null) {
            return;
        }
        // Stops at the shorter array, so empty arrays still release the waiter and the states stay
        // as checked.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i]);
        }
        answered.countDown();
    }
}
