/*
 * An Activity with no behaviour of its own beyond a log tag.
 */
package com.privoria.sdk.backuprestore.messages;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
    private static final String TAG = "ComposeSmsActivity";
}
