/*
 * Backs up and restores the default ringtone, notification and alarm sounds as a JSON list of
 * RingtoneElement, with RingtoneHelper doing the work for each sound. Without a filter,
 * createElementsAndSaveInFile asks RingtoneHelper for one element per type, keeps the non-null
 * ones and writes the list through saveInFile. With a filter it defers to the inherited flow.
 * createElementFromFile stores the list's folder in soundsFolder so that insert can pass it to
 * RingtoneHelper.restore.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;
import android.media.RingtoneManager;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.RingtoneElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.helper.RingtoneHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

import com.google.gson.reflect.TypeToken;

/**
 * The default ringtone, notification and alarm sounds: a JSON list with the sound files beside it.
 */
public class RingtoneElementFactory extends JsonElementFactory {
    /**
     * The three sound types handled, in the order their elements are built.
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    private static RingtoneElementFactory instance;

    /**
     * Folder of the sound files, for the elements read last.
     */
    private File soundsFolder;

    private RingtoneElementFactory() {
        super(0.1, 0.2);
    }

    public static synchronized RingtoneElementFactory getInstance() {
        if (instance == null) {
            instance = new RingtoneElementFactory();
        }
        return instance;
    }

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson parses entries as
        // RingtoneElement.
        return new TypeToken<List<RingtoneElement>>() {
        }.getType();
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        return filterCriteria != null ? queryCriteria(context, filterCriteria) : RingtoneHelper.queryRingtones(context, TYPES);
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) {
        // Always empty; the unfiltered backup builds its elements in createElementsAndSaveInFile
        // instead.
        return new ArrayList<>();
    }

    @Override
    public List<Element> createElementsAndSaveInFile(Context context, FilterCriteria filterCriteria, File archive, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        if (filterCriteria != null) {
            // A filter sends the backup through the inherited flow.
            return super.createElementsAndSaveInFile(context, filterCriteria, archive, eventListener, paused, lock, resumeCondition, autoDelivery, agent);
        }
        List<Element> elements = new ArrayList<>();
        for (int type : TYPES) {
            RingtoneElement element = RingtoneHelper.createElementByType(context, type, archive, eventListener, autoDelivery, agent);
            // A type for which RingtoneHelper returns null is left out, so the list holds zero to
            // three elements.
            if (element != null) {
                elements.add(element);
            }
        }
        // archive is passed on unchanged, and the inherited getListFile returns it as is, so the
        // JSON list is written to archive itself.
        saveInFile(elements, context, archive, eventListener, paused, lock, resumeCondition, autoDelivery, agent);
        return elements;
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        // Sound files are resolved against the folder that holds the list file.
        soundsFolder = file.getParentFile();
        return super.createElementFromFile(category, file, filterCriteria);
    }

    @Override
    protected boolean insert(Context context, Element element) {
        return RingtoneHelper.restore(context, (RingtoneElement) element, soundsFolder);
    }
}
