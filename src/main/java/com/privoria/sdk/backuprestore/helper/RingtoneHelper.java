/*
 * Resolves each default sound type to a file on disk through RingtoneManager, either from a file
 * URI or from the media store's data column. Backup describes that file as an element. It gives
 * the element to the agent when auto delivery is on, and otherwise copies the file beside the
 * backup folder under a name prefixed with the type. Restore copies the file back into the public
 * ringtones folder, registers it in the media store and sets it as the default for its type.
 */
package com.privoria.sdk.backuprestore.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.State;
import com.privoria.sdk.backuprestore.element.RingtoneElement;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.FilesUtils;

import java.io.File;
import java.io.IOException;

/**
 * The default sounds of the phone (ringtone, notification, alarm): their files, copied beside the
 * backup list, and set back as defaults.
 */
public class RingtoneHelper {

    public static CategoryQuery queryRingtones(Context context, int[] types) {
        CategoryQuery categoryQuery = new CategoryQuery();
        for (int type : types) {
            File file = getRingtoneFile(context, type);
            if (file != null) {
                // Types without a resolvable file add nothing. Size sums the file lengths, and the
                // biggest length is tracked.
                categoryQuery.count++;
                categoryQuery.size += file.length();
                categoryQuery.biggestElementSize = Math.max(categoryQuery.biggestElementSize, file.length());
            }
        }
        return categoryQuery;
    }

    private static File getRingtoneFile(Context context, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        // Content URIs are looked up in the media store for their file path; a failed or empty
        // query leaves no file.
        if (!"file".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (RuntimeException e) {
                path = null;
            }
        }
        return path != null && new File(path).isFile() ? new File(path) : null;
    }

    /**
     * @return the default sound of the type, copied into folder (or handed to the agent), or null
     * when the phone has none
     */
    public static RingtoneElement createElementByType(Context context, int type, File folder, EventListener listener, boolean autoDelivery, Agent agent) {
        File file = getRingtoneFile(context, type);
        if (file == null) {
            return null;
        }
        RingtoneElement element = new RingtoneElement();
        element.setType(type);
        element.setName(file.getName());
        // The type prefix keeps sounds with the same file name apart, so type 1 with bell.ogg is
        // stored as 1_bell.ogg.
        element.setFileName(type + "_" + file.getName());
        // Takes the text after the last dot. A name with no dot gives the whole name, since
        // lastIndexOf returns -1.
        element.setExtension(file.getName().substring(file.getName().lastIndexOf('.') + 1));
        element.setSize(file.length());
        element.setAuthor("");
        element.setRingtonePath(file.getPath());
        element.setPathDestination(Environment.DIRECTORY_RINGTONES);
        if (listener != null) {
            listener.onStartElement(element);
        }
        try {
            if (autoDelivery) {
                // A missing agent or a refused delivery marks the element as a delivery error, and
                // nothing is copied.
                element.setState(agent != null && agent.perform(element) ? State.BACKED_UP : State.ERROR_DELIVERY_BACKUP);
            } else {
                // The copy goes into the parent of folder, not into folder itself.
                FilesUtils.copyFile(file.getPath(), new File(folder.getParentFile(), element.getFileName()).getPath());
                element.setState(State.BACKED_UP);
            }
        } catch (IOException e) {
            // A copy failure is recorded on the element, which is still reported to the listener
            // and returned.
            element.setState(State.ERROR_BACKUP);
        }
        if (listener != null) {
            listener.onCompleteElement(element);
        }
        return element;
    }

    /**
     * Copies the sound file of the element from folder into the phone's sounds and makes it the
     * default of its type.
     */
    public static boolean restore(Context context, RingtoneElement element, File folder) {
        // The file is restored under its original name into the public folder saved at backup. The
        // prefixed copy is read from folder itself.
        File destination = new File(Environment.getExternalStoragePublicDirectory(element.getPathDestination()), element.getName());
        try {
            FilesUtils.copyFile(new File(folder, element.getFileName()).getPath(), destination.getPath());
        } catch (IOException e) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, destination.getPath());
        values.put(MediaStore.MediaColumns.TITLE, element.getName());
        values.put(MediaStore.MediaColumns.SIZE, element.getSize());
        // The flags follow the element's type, so a ringtone row is marked only as a ringtone; any
        // other type gets all three flags false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, element.getType() == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, element.getType() == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, element.getType() == RingtoneManager.TYPE_ALARM);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Without a media store row there is no URI to make the default, so the restore fails.
        if (uri == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, element.getType(), uri);
        return true;
    }
}
