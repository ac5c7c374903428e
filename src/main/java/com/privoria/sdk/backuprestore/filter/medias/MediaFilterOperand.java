/*
 * Base class for media operands that keep files under a root folder. Subclasses set the category
 * and rootDirPath and supply a SQL selection with its arguments. The factory registered for the
 * category is looked up on each call and is used only when it is a media factory. Otherwise the
 * helpers return null and the reads return nothing.
 */
package com.privoria.sdk.backuprestore.filter.medias;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.ElementFactory;
import com.privoria.sdk.backuprestore.factory.MediaElementFactory;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.listener.EventListener;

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
    /**
     * Prefix that a file's real path must start with. When it is null, every read and every filter
     * returns an empty list.
     */
    protected String rootDirPath;

    /**
     * Returns null when the factory of the category is not a media factory.
     */
    private MediaElementFactory getFactory() {
        ElementFactory factory = Category.getFactory(categoryType);
        return factory instanceof MediaElementFactory ? (MediaElementFactory) factory : null;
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
        // Counting builds the full element list with no listener, lock or agent, then lets queryOf
        // summarise it, so a count costs as much as a read.
        return MediaElementFactory.queryOf(getValues(context, null, null, null, null, null, false, null));
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        MediaElementFactory factory = getFactory();
        return factory == null || rootDirPath == null ? new ArrayList<>() : factory.createElements(context, getSelection(), getArgs(), rootDirPath);
    }

    @Override
    public List<Element> getValues(List<Element> elements) {
        List<Element> values = new ArrayList<>();
        for (Element element : elements) {
            // This is a plain string prefix test. With the root /storage/card/, a file at
            // /storage/card/DCIM/a.jpg is kept and one at /storage/emulated/0/a.jpg is not.
            if (element instanceof MediaElement && rootDirPath != null && ((MediaElement) element).getRealPath().startsWith(rootDirPath)) {
                values.add(element);
            }
        }
        return values;
    }

    /**
     * Images, videos and musics pass through unchanged; every other category becomes NO_TYPE.
     */
    static CategoryType mediaType(CategoryType categoryType) {
        return categoryType == CategoryType.IMAGES || categoryType == CategoryType.VIDEOS || categoryType == CategoryType.MUSICS ? categoryType : CategoryType.NO_TYPE;
    }
}
