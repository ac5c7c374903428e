/*
 * Writes a list of elements as one JSON document and reads it back, using the Gson instance from
 * GsonUtils and the list type each subclass supplies. saveInFile serializes the list to the file
 * that getListFile picks for the destination, then passes the elements to onElementsSaved.
 * createElementFromFile parses that file, turns a null result into an empty list, and applies the
 * filter when one is given. Any I/O or runtime failure in either direction becomes an
 * ElementFactoryException.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.GsonUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Base of the factories that keep their elements as a JSON list of their serialized fields.
 */
public abstract class JsonElementFactory extends FileElementFactory {

    protected JsonElementFactory(double saveSecondsByElement, double restoreSecondsByElement) {
        super(saveSecondsByElement, restoreSecondsByElement);
    }

    /**
     * Gson both writes and parses by this type, so it decides which element class the parsed
     * entries become.
     */
    protected abstract Type getListType();

    /**
     * The file the list is written to, for a backup destination.
     */
    protected File getListFile(File destination) {
        // By default the destination itself is the list file. Subclasses that keep side files
        // return a file inside the destination folder instead.
        return destination;
    }

    @Override
    public void saveInFile(List<Element> elements, Context context, File destination, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        File file = getListFile(destination);
        // Creates any missing folders so that FileWriter can open the file.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            GsonUtils.getGsonBuilder().toJson(elements, getListType(), writer);
        } catch (IOException | RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        // Reached only after the whole list was written, so progress is reported for the full list
        // at once and never for a partial file.
        onElementsSaved(elements, eventListener, paused, lock, resumeCondition);
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        try (Reader reader = new FileReader(file)) {
            List<Element> elements = GsonUtils.getGsonBuilder().fromJson(reader, getListType());
            // Gson returns null for an empty document; this turns it into an empty list, so
            // callers never get null.
            elements = elements == null ? new ArrayList<>() : elements;
            // The filter runs after parsing, so the whole file is read even when few entries
            // match.
            return filterCriteria != null ? filterElements(elements, filterCriteria) : elements;
        } catch (IOException | RuntimeException e) {
            throw new ElementFactoryException(e);
        }
    }
}
