/*
 * Lists media files of one kind through the MediaStore, backs them up either by agent delivery or
 * by copying them, and on restore lists a folder's files and records each one in the MediaStore.
 * Subclass constructors set uri, projection, selection, args and categoryType. setRootPath can
 * later narrow the selection to paths under a root. createElementsFromSystem queries with that
 * selection and uses LOCAL_PATH as the root that relative paths are cut from. Each element carries
 * its root, a relative path, the real path on disk and the size; saveInFile copies to its media
 * path under the destination folder, while queryOf and calculateSize sum the recorded sizes.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.State;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.FilesUtils;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Media files of one kind (images, videos, music) listed by the MediaStore. A backup hands each file
 * to the agent (auto-delivery) or copies it under the destination folder; a restore records the
 * files of a folder in the MediaStore.
 */
public abstract class MediaElementFactory extends FileElementFactory {
    /**
     * The trailing separator makes substring(root.length()) leave a relative path with no leading
     * separator.
     */
    protected static final String LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Regex character class matching backslash, slash, colon, asterisk, question mark, double
     * quote, the two angle brackets and pipe.
     */
    private static final String ILLEGAL_CHARS = "[\\\\/:*?\"<>|]";

    /**
     * Set by each subclass constructor. The uri, selection and args drive the listing in
     * createElementsFromSystem and the inserts done on restore.
     */
    protected Uri uri;
    /**
     * Only exposed through getProjection. createElements queries with a null projection and so
     * reads all columns.
     */
    protected String[] projection;
    protected String selection;
    protected String[] args;
    protected CategoryType categoryType;

    protected MediaElementFactory() {
        super(0.05, 0.1);
    }

    public void setRootPath(String rootPath) {
        // Replaces the constructor's selection: every DATA path beginning with rootPath matches,
        // because '%' is appended to the argument.
        this.selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        this.args = new String[]{rootPath + '%'};
    }

    public Uri getUri() {
        return uri;
    }

    public String[] getProjection() {
        return projection;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getArgs() {
        return args;
    }

    public static boolean isValidMedia(String path) {
        // Entries whose DATA is null, or whose path is no longer a regular file on disk, are
        // dropped.
        return path != null && new File(path).isFile();
    }

    /**
     * @return the path and the file name with the characters a file name can't hold replaced by '_'
     */
    public static Pair<String, String> checkIllegalChar(String path, String name) {
        // Only the name is sanitized, and the parent folder is kept as it is. For example, path
        // /a/b/x:y.jpg with a null name gives (/a/b/x_y.jpg, x_y.jpg).
        String fileName = (name == null ? new File(path).getName() : name).replaceAll(ILLEGAL_CHARS, "_");
        return new Pair<>(new File(path).getParent() + File.separator + fileName, fileName);
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        if (filterCriteria != null) {
            // With a filter the result comes from queryCriteria. Without one, every listed file is
            // built and then summed by queryOf.
            return queryCriteria(context, filterCriteria);
        }
        return queryOf(createElementsFromSystem(context, null));
    }

    /**
     * The count and sizes of the media elements.
     */
    public static CategoryQuery queryOf(List<Element> medias) {
        // Each element is cast to MediaElement, so the list must hold only media elements. For
        // sizes 10, 30 and 20, count rises by 3, size by 60, and biggestElementSize becomes at
        // least 30.
        CategoryQuery categoryQuery = new CategoryQuery();
        for (Element element : medias) {
            long size = ((MediaElement) element).getSize();
            categoryQuery.count++;
            categoryQuery.size += size;
            categoryQuery.biggestElementSize = Math.max(categoryQuery.biggestElementSize, size);
        }
        return categoryQuery;
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) throws ElementFactoryException {
        // The filter is not used here. The factory's current selection and args decide what is
        // listed, with LOCAL_PATH as the root.
        return createElements(context, selection, args, LOCAL_PATH);
    }

    /**
     * The media files the MediaStore lists for the selection, with their paths relative to root.
     */
    public List<Element> createElements(Context context, String selection, String[] args, String root) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        // A null projection and null sort order mean all columns in provider order. A null cursor
        // leaves the list empty.
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // The startsWith check drops files outside root, which substring(root.length())
                // below depends on.
                if (isValidMedia(path) && path.startsWith(root)) {
                    // The relative path uses the sanitized name, so a file x:y.jpg is stored as
                    // x_y.jpg. realPath keeps the actual path on disk for reading.
                    Pair<String, String> pathName = checkIllegalChar(path, new File(path).getName());
                    MediaElement element = new MediaElement(root, pathName.first.substring(root.length()), categoryType);
                    // Ids are positions in the returned list: 0, 1, 2 and so on.
                    element.setId(elements.size());
                    element.setName(pathName.second);
                    element.setRealPath(path);
                    element.setSize(new File(path).length());
                    elements.add(element);
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures of the query or of the column lookup, such as a missing DATA
            // column, are wrapped.
            throw new ElementFactoryException(e);
        }
        return elements;
    }

    @Override
    public void saveInFile(List<Element> elements, Context context, File folder, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws InterruptedException {
        for (Element element : elements) {
            // The pause check runs once per file, before any work on that file.
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            MediaElement media = (MediaElement) element;
            if (eventListener != null) {
                eventListener.onStartElement(media);
            }
            if (autoDelivery) {
                // With auto-delivery nothing is copied and the agent handles the file. A null
                // agent or a false result marks the file ERROR_DELIVERY_BACKUP.
                media.setState(agent != null && agent.perform(media) ? State.BACKED_UP : State.ERROR_DELIVERY_BACKUP);
            } else {
                try {
                    // The target is the element's media path resolved under the destination
                    // folder.
                    FilesUtils.copyFile(media.getRealPath(), new File(folder, media.getMediaPath()).getPath());
                    media.setState(State.BACKED_UP);
                } catch (IOException e) {
                    // A failed copy marks only this file ERROR_BACKUP, and the loop goes on with
                    // the next file.
                    media.setState(State.ERROR_BACKUP);
                }
            }
            // Progress is set to the full size whatever the state, so failed files still count as
            // done.
            media.setProgressionData(media.getSize());
            if (eventListener != null) {
                eventListener.onCompleteElement(media);
            }
        }
    }

    /**
     * The files under the folder, with their paths relative to it.
     */
    @Override
    public List<Element> createElementFromFile(Category category, File folder, FilterCriteria filterCriteria) {
        List<Element> elements = new ArrayList<>();
        // A missing folder or a plain file gives an empty list, which is then filtered.
        if (folder.isDirectory()) {
            // Lists files recursively through every subfolder; directories themselves are not
            // returned.
            Collection<File> files = FileUtils.listFiles(folder, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
            for (File file : files) {
                String root = folder.getAbsolutePath() + File.separator;
                // The relative path is the part below the folder: folder /r and file
                // /r/Camera/a.mp4 give Camera/a.mp4. Names are not sanitized here.
                MediaElement element = new MediaElement(root, file.getAbsolutePath().substring(root.length()), categoryType);
                element.setId(elements.size());
                element.setRealPath(file.getAbsolutePath());
                element.setName(file.getName());
                element.setSize(file.length());
                elements.add(element);
            }
        }
        return filterCriteria != null ? filterElements(elements, filterCriteria) : elements;
    }

    @Override
    protected boolean insert(Context context, Element element) {
        MediaElement media = (MediaElement) element;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, media.getRealPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, media.getName());
        values.put(MediaStore.MediaColumns.SIZE, media.getSize());
        return context.getContentResolver().insert(uri, values) != null;
    }

    @Override
    public long calculateSize(List<Element> elements) {
        // Sums the sizes recorded on the elements, not the current sizes of the files on disk.
        long size = 0;
        for (Element element : elements) {
            size += ((MediaElement) element).getSize();
        }
        return size;
    }
}
