/*
 * Holds one category's figures and state, and sends its work to the ElementFactory singleton
 * chosen by its type. The backup side builds it with a Context and counts it at once through
 * queryCategory; performOperation then writes it to a file and records that file as generatedUri.
 * The restore side builds it with the uri of such a file, and restore reads the elements back and
 * saves them into the system. Elements in error are gathered in elementsFailed and messages in
 * errors, while state moves from ORIGINAL or TO_RESTORE to a finished or error state.
 */
package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.factory.ApplicationElementFactory;
import com.privoria.sdk.backuprestore.factory.CalendarElementFactory;
import com.privoria.sdk.backuprestore.factory.CallLogElementFactory;
import com.privoria.sdk.backuprestore.factory.ContactElementFactory;
import com.privoria.sdk.backuprestore.factory.ElementFactory;
import com.privoria.sdk.backuprestore.factory.ImagesElementFactory;
import com.privoria.sdk.backuprestore.factory.MmsElementFactory;
import com.privoria.sdk.backuprestore.factory.MusicElementFactory;
import com.privoria.sdk.backuprestore.factory.RingtoneElementFactory;
import com.privoria.sdk.backuprestore.factory.SmsElementFactory;
import com.privoria.sdk.backuprestore.factory.VideosElementFactory;
import com.privoria.sdk.backuprestore.factory.WallpaperElementFactory;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * A category of data (contacts, SMS, images...): its figures, its state, and the dispatch of its
 * backup and restore to the factory of its type.
 */
public class Category {
    private CategoryType categoryType;
    /**
     * NOT_DEFINED lasts only until a factory method sets ORIGINAL or TO_RESTORE; the public
     * no-argument constructor leaves it as is.
     */
    private State state = State.NOT_DEFINED;
    private int count;
    private long size;
    private long biggestElementSize;
    private double estimatedDuration;
    private List<Element> elementsFailed = new ArrayList<>();
    private List<String> errors = new ArrayList<>();

    /**
     * Gson skips transient fields. context and filterCriteria are set by the creators, uri only on
     * the restore side, and generatedUri only after a backup.
     */
    private transient Context context;
    private transient Uri uri;
    private transient Uri generatedUri;
    private transient FilterCriteria filterCriteria;

    public Category() {
    }

    /**
     * NO_TYPE and ELEMNTS_MMS fall to default and get null. Callers below then skip the work,
     * return an estimation of 0, or, in restore, end in ERROR_TO_RESTORE.
     */
    public static ElementFactory getFactory(CategoryType categoryType) {
        switch (categoryType) {
            case CONTACT:
                return ContactElementFactory.getInstance();
            case SMS:
                return SmsElementFactory.getInstance();
            case MMS:
                return MmsElementFactory.getInstance();
            case CALL:
                return CallLogElementFactory.getInstance();
            case CALENDARS:
                return CalendarElementFactory.getInstance();
            case IMAGES:
                return ImagesElementFactory.getInstance();
            case VIDEOS:
                return VideosElementFactory.getInstance();
            case MUSICS:
                return MusicElementFactory.getInstance();
            case WALLPAPER:
                return WallpaperElementFactory.getInstance();
            case RINGTONES:
                return RingtoneElementFactory.getInstance();
            case APPLICATIONS:
                return ApplicationElementFactory.getInstance();
            default:
                return null;
        }
    }

    /**
     * Backup side: counts the data of the type on the phone, with the filter if any.
     */
    public static Category newInstance(CategoryType categoryType, Context context, FilterCriteria filterCriteria) {
        Category category = new Category();
        category.categoryType = categoryType;
        category.context = context;
        category.filterCriteria = filterCriteria;
        // Set before the query, so a category whose count fails keeps ORIGINAL, with zero figures
        // and its message in errors.
        category.state = State.ORIGINAL;
        ElementFactory factory = getFactory(categoryType);
        if (factory != null) {
            try {
                CategoryQuery query = factory.queryCategory(context, filterCriteria);
                category.count = query.count;
                category.size = query.size;
                category.biggestElementSize = query.biggestElementSize;
                category.estimatedDuration = factory.calculateSaveDurationEstimation(query.count);
            } catch (ElementFactoryException | InterruptedException | RuntimeException e) {
                category.addError(String.valueOf(e.getMessage()));
            }
        }
        return category;
    }

    /**
     * Restore side: the category to restore from the file (or folder) at uri.
     */
    public static Category newInstance(CategoryType categoryType, Uri uri, FilterCriteria filterCriteria) {
        Category category = new Category();
        category.categoryType = categoryType;
        category.uri = uri;
        category.filterCriteria = filterCriteria;
        // Nothing is read here, so count stays 0 until restore parses the file.
        category.state = State.TO_RESTORE;
        return category;
    }

    public static double getSaveEstimationByElement(CategoryType categoryType, int count) {
        ElementFactory factory = getFactory(categoryType);
        return factory == null ? 0 : factory.calculateSaveDurationEstimation(count);
    }

    public static double getRestoreEstimationByElement(CategoryType categoryType, int count) {
        ElementFactory factory = getFactory(categoryType);
        return factory == null ? 0 : factory.calculateRestoreDurationEstimation(count);
    }

    /**
     * Backs the category up into destination, then sets the generated uri and the state.
     */
    public void performOperation(Context context, File destination, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws OperationFailureException {
        ElementFactory factory = getFactory(categoryType);
        state = State.ON_GOING_BACKUP;
        try {
            if (factory != null) {
                // The factory writes the elements into destination, is handed the pause flag, lock
                // and condition, and returns the elements. Only those in ERROR_BACKUP or
                // ERROR_DELIVERY_BACKUP are kept as failed, so a partly failed backup still ends
                // BACKED_UP.
                for (Element element : factory.createElementsAndSaveInFile(context, filterCriteria, destination, eventListener, paused, lock, resumeCondition, autoDelivery, agent)) {
                    if (State.ERROR_BACKUP.equals(element.getState()) || State.ERROR_DELIVERY_BACKUP.equals(element.getState())) {
                        elementsFailed.add(element);
                    }
                }
            }
            // Also reached when there is no factory; the category then ends BACKED_UP with no
            // failed elements and a uri pointing at destination.
            generatedUri = Uri.fromFile(destination);
            state = State.BACKED_UP;
        } catch (ElementFactoryException | InterruptedException | RuntimeException e) {
            // Unlike newInstance, this sets the state and rethrows the failure as an
            // OperationFailureException carrying the type.
            state = State.ERROR_BACKUP;
            throw new OperationFailureException(categoryType, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Restores the category from its file into the phone.
     */
    public void restore(Context context, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition) {
        ElementFactory factory = getFactory(categoryType);
        try {
            // The path comes from uri.getPath(), so uri has to be a file uri. count is replaced by
            // the number of elements read after the filter.
            List<Element> elements = factory.createElementFromFile(this, new File(uri.getPath()), filterCriteria);
            count = elements.size();
            Boolean restored = factory.saveInSystem(elements, context, eventListener, paused, lock, resumeCondition);
            for (Element element : elements) {
                if (State.ERROR_TO_RESTORE.equals(element.getState())) {
                    elementsFailed.add(element);
                }
            }
            // A null or false overall result gives ERROR_TO_RESTORE even when no element failed,
            // and true gives RESTORED even when some elements are in elementsFailed.
            state = Boolean.TRUE.equals(restored) ? State.RESTORED : State.ERROR_TO_RESTORE;
        } catch (ElementFactoryException | InterruptedException | RuntimeException e) {
            state = State.ERROR_TO_RESTORE;
            addError(String.valueOf(e.getMessage()));
        }
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getBiggestElementSize() {
        return biggestElementSize;
    }

    public void setBiggestElementSize(long biggestElementSize) {
        this.biggestElementSize = biggestElementSize;
    }

    public double getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(double estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    /**
     * This is the live list, so changes made by the caller show in the category.
     */
    public List<Element> getElementsFailed() {
        return elementsFailed;
    }

    public void setElementsFailed(List<Element> elementsFailed) {
        this.elementsFailed = elementsFailed;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getGeneratedUri() {
        return generatedUri;
    }
}
