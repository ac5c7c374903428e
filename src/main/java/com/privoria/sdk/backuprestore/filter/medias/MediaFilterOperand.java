package com.privoria.sdk.backuprestore.filter.medias;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.ImagesElementFactory;
import com.privoria.sdk.backuprestore.factory.MediaElementFactory;
import com.privoria.sdk.backuprestore.factory.MusicElementFactory;
import com.privoria.sdk.backuprestore.factory.VideosElementFactory;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Keeps the media files that lie under one root folder (a memory of the phone).
 */
public abstract class MediaFilterOperand extends FilterOperand {
    protected String rootDirPath;

    private MediaElementFactory getFactory() {
        switch (categoryType) {
            case IMAGES:
                return ImagesElementFactory.getInstance();
            case VIDEOS:
                return VideosElementFactory.getInstance();
            case MUSICS:
                return MusicElementFactory.getInstance();
            default:
                return null;
        }
    }

    protected Uri getUri() {
        MediaElementFactory factory = getFactory();
        return factory == null ? null : factory.getUri();
    }

    protected String[] getProjection() {
        MediaElementFactory factory = getFactory();
        return factory == null ? null : factory.getProjection();
    }

    protected abstract String getSelection();

    protected abstract String[] getArgs();

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {
        CategoryQuery categoryQuery = new CategoryQuery();
        for (Element element : getValues(context, null, null, new MutableBoolean(false), new ReentrantLock(), new ReentrantLock().newCondition(), false, null)) {
            long size = ((MediaElement) element).getSize();
            categoryQuery.count++;
            categoryQuery.size += size;
            categoryQuery.biggestElementSize = Math.max(categoryQuery.biggestElementSize, size);
        }
        return categoryQuery;
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        List<Element> elements = new ArrayList<>();
        if (getUri() == null || rootDirPath == null) {
            return elements;
        }
        try (Cursor cursor = context.getContentResolver().query(getUri(), null, getSelection(), getArgs(), null)) {
            while (cursor != null && cursor.moveToNext()) {
                ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (MediaElementFactory.isValidMedia(path)) {
                    MediaElement element = new MediaElement(rootDirPath, path.substring(rootDirPath.length()), categoryType);
                    element.setName(new File(path).getName());
                    element.setRealPath(path);
                    element.setSize(new File(path).length());
                    elements.add(element);
                }
            }
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        return elements;
    }

    @Override
    public List<Element> getValues(List<Element> elements) {
        List<Element> values = new ArrayList<>();
        for (Element element : elements) {
            if (element instanceof MediaElement && rootDirPath != null && ((MediaElement) element).getRealPath().startsWith(rootDirPath)) {
                values.add(element);
            }
        }
        return values;
    }

    static CategoryType mediaType(CategoryType categoryType) {
        return categoryType == CategoryType.IMAGES || categoryType == CategoryType.VIDEOS || categoryType == CategoryType.MUSICS ? categoryType : CategoryType.NO_TYPE;
    }
}
