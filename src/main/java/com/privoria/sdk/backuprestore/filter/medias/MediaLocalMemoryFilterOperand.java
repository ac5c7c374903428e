/*
 * Lists images, videos or music from the device media store whose files sit under the external
 * storage root, and turns each valid row into a MediaElement. The constructor fixes the root path
 * and the category. getValues then queries the content resolver with the URI, projection,
 * selection and arguments returned by the overridable getters. getArgs appends two root-based
 * values after the factory's own arguments, and getSelection inserts the DATA column twice after
 * the factory's selection, so the two methods must be changed together. Each row waits at the
 * pause check before it is read, and the cursor is closed however the loop ends.
 */
package com.privoria.sdk.backuprestore.filter.medias;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.ImagesElementFactory;
import com.privoria.sdk.backuprestore.factory.MediaElementFactory;
import com.privoria.sdk.backuprestore.factory.MusicElementFactory;
import com.privoria.sdk.backuprestore.factory.VideosElementFactory;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;
import com.privoria.sdk.backuprestore.utils.operations.OperationsResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.mutable.MutableBoolean;

public class MediaLocalMemoryFilterOperand extends MediaFilterOperand {

    /**
     * Only MUSICS, IMAGES and VIDEOS get a root path, which always ends in the file separator. Any
     * other category leaves rootDirPath null and sets categoryType to NO_TYPE.
     */
    public MediaLocalMemoryFilterOperand(CategoryType categoryType) {
        super();

        switch (categoryType) {
            case MUSICS:
            case IMAGES:
            case VIDEOS:
                this.rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                this.categoryType = categoryType;
                break;
            default:
                this.rootDirPath = null;
                this.categoryType = CategoryType.NO_TYPE;
        }
    }

    /**
     * Returns an empty list when getUri gives null, when the query returns no cursor, or when the
     * cursor has no rows. The listener, tempDir, autoDelivery and agent arguments are not used
     * here.
     */
    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {

        List<Element> elements = new ArrayList<>();

        Uri uri = getUri();
        String[] projection = getProjection();
        String selection = getSelection();
        String[] args = getArgs();

        if (uri != null) {
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Blocks while paused, before every row including the first. It can
                            // throw InterruptedException, which ends the listing, and the finally
                            // block still closes the cursor.
                            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
                            // getColumnIndexOrThrow throws if the projection lacks the column, and
                            // that aborts the whole listing rather than skipping the row.
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(ElementFactoryException.decodeString("")));

                            // Rows whose path fails isValidMedia are skipped without notice.
                            if (MediaElementFactory.isValidMedia(path)) {
                                // The adjusted path from checkIllegalChar is used for the relative
                                // part and the adjusted name for setName. setRealPath keeps the
                                // unchanged path read from the cursor.
                                Pair<String, String> pathName = MediaElementFactory.checkIllegalChar(path, name);
                                String realPath = pathName.first;
                                String filename = pathName.second;
                                // The relative path is the text after the last occurrence of the
                                // root. With root "/sdcard/" and path "/sdcard/DCIM/a.jpg",
                                // lastIndexOf gives 0 and adding the length 8 gives "DCIM/a.jpg".
                                String relative = realPath.substring(realPath.lastIndexOf(rootDirPath) + rootDirPath.length());
                                MediaElement mediaElement = new MediaElement(rootDirPath, relative, categoryType);
                                mediaElement.setRoot(rootDirPath);
                                // getColumnIndex, unlike the calls above, does not throw when the
                                // column is missing.
                                mediaElement.setSize(cursor.getLong(cursor.getColumnIndex(OperationsResolver.decodeString(""))));
                                mediaElement.setName(filename);
                                mediaElement.setRealPath(path);
                                elements.add(mediaElement);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    // Runs on every exit path, including an interrupted pause wait or an exception
                    // from the factory helpers.
                    cursor.close();
                }
            }
        }

        return elements;
    }

    /**
     * Starts from the category factory's own selection, then appends literal parts around two
     * copies of the category's DATA column name. The two copies line up with the two values that
     * getArgs appends.
     */
    @Override
    protected String getSelection() {
        String selection = null;
        switch (categoryType) {
            case IMAGES:
                selection = ImagesElementFactory.getInstance().getSelection() + OperationsResolver.decodeString("") + MediaStore.Images.Media.DATA + ElementFactoryException.decodeString("")
                        + MediaStore.Images.Media.DATA + OperationsResolver.decodeString("");
                break;
            case VIDEOS:
                selection = VideosElementFactory.getInstance().getSelection() + ElementFactoryException.decodeString("") + MediaStore.Video.Media.DATA + OperationsResolver.decodeString("")
                        + MediaStore.Video.Media.DATA + ElementFactoryException.decodeString("");
                break;
            case MUSICS:
                selection = MusicElementFactory.getInstance().getSelection() + OperationsResolver.decodeString("") + MediaStore.Audio.Media.DATA + ElementFactoryException.decodeString("")
                        + MediaStore.Audio.Media.DATA + OperationsResolver.decodeString("");
                break;
        }
        // For NO_TYPE no case matches, so the result is null.
        return selection;
    }

    /**
     * Keeps the factory's arguments first and appends the two root-based values after them, in the
     * order the selection uses. ArrayUtils.add returns a new array one element longer each time,
     * and it creates a one-element array when args is still null.
     */
    @Override
    protected String[] getArgs() {
        String[] args = null;

        switch (categoryType) {
            case IMAGES:
                args = ImagesElementFactory.getInstance().getArgs();
                break;
            case VIDEOS:
                args = VideosElementFactory.getInstance().getArgs();
                break;
            case MUSICS:
                args = MusicElementFactory.getInstance().getArgs();
                break;
        }

        // With root "/sdcard/" the value added is "/sdcard/%".
        args = (String[]) ArrayUtils.add(args, rootDirPath + '%');
        args = (String[]) ArrayUtils.add(args, rootDirPath + ElementFactoryException.decodeString("") + File.separator + '%');

        return args;
    }
}
