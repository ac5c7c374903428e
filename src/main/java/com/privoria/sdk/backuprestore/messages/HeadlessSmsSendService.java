/*
 * A Service that declines binding: onBind returns null, so clients cannot bind to it.
 */
package com.privoria.sdk.backuprestore.messages;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    private static final String TAG = "HeadlessSmsSendService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
