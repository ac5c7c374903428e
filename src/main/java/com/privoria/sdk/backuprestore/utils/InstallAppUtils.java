package com.privoria.sdk.backuprestore.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Installs applications from their APK files through a PackageInstaller session.
 */
public class InstallAppUtils {
    /**
     * Action of the broadcast through which the system reports the session's outcome.
     */
    private static final String ACTION_INSTALL_COMMITTED = "com.privoria.sdk.backuprestore.INSTALL_COMMITTED";

    /**
     * Writes the APK files (base and splits) of one application into a session and commits it; the
     * system then asks the user to confirm the installation.
     */
    public static void install(Context context, List<File> apkFiles) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        SessionParamsHolder holder = new SessionParamsHolder();
        // A full install replaces the whole application with the files written to this session.
        holder.sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = installer.createSession(holder.sessionParams);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            for (File apk : apkFiles) {
                // Each file is written under its own name, so the base and the splits need
                // distinct names. The length tells the installer how much space to reserve.
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    IOUtils.copy(in, out);
                    // Makes the written bytes durable before the session is committed.
                    session.fsync(out);
                }
            }
            // Using the session id as the request code gives each session its own PendingIntent.
            // FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent committed = PendingIntent.getBroadcast(context, sessionId, new Intent(ACTION_INSTALL_COMMITTED), PendingIntent.FLAG_IMMUTABLE);
            session.commit(committed.getIntentSender());
        }
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
