/*
 * Runs backup and restore for factories that keep a category in one file. A backup gathers the
 * elements, lets the subclass write them, then marks them backed up. A restore checks that the
 * category can be written, then inserts elements one at a time through the subclass's insert.
 * Before each element, both loops pass the pause flag, lock and condition to ThreadLockHelper.
 * Duration estimates are the element count times the seconds per element given to the constructor.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.State;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Base of the factories that back a category up into a file: the run of a backup and of a restore,
 * and the estimations from a duration for each element.
 */
public abstract class FileElementFactory extends ElementFactory {
    private final double saveSecondsByElement;
    private final double restoreSecondsByElement;

    /**
     * Seconds per element for saving and for restoring, e.g. 0.02 and 0.05 give 10 s and 25 s for
     * 500 elements.
     */
    protected FileElementFactory(double saveSecondsByElement, double restoreSecondsByElement) {
        this.saveSecondsByElement = saveSecondsByElement;
        this.restoreSecondsByElement = restoreSecondsByElement;
    }

    /**
     * Writes the element into the phone; false when it was refused.
     */
    protected abstract boolean insert(Context context, Element element) throws ElementFactoryException;

    /**
     * Throws when the elements can't be written into the phone now.
     */
    protected void checkCanRestore(Context context) throws ElementFactoryException {
    }

    @Override
    public List<Element> createElementsAndSaveInFile(Context context, FilterCriteria filterCriteria, File archive, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        // With criteria, findElements chooses the elements; without them, the whole category is
        // read and createElementsFromSystem gets null criteria.
        List<Element> elements = filterCriteria != null
                ? findElements(context, filterCriteria, eventListener, archive, paused, lock, resumeCondition, autoDelivery, agent)
                : createElementsFromSystem(context, null);
        saveInFile(elements, context, archive, eventListener, paused, lock, resumeCondition, autoDelivery, agent);
        return elements;
    }

    /**
     * Marks the elements written to the backup file as backed up, unless their delivery failed.
     */
    protected void onElementsSaved(List<Element> elements, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition) throws InterruptedException {
        for (Element element : elements) {
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            // Only ORIGINAL elements become BACKED_UP; any other state is kept, yet the listener
            // still hears of every element.
            if (State.ORIGINAL.equals(element.getState())) {
                element.setState(State.BACKED_UP);
            }
            if (eventListener != null) {
                eventListener.onCompleteElement(element);
            }
        }
    }

    @Override
    public Boolean saveInSystem(List<Element> elements, Context context, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition) throws ElementFactoryException, InterruptedException {
        // Runs once, before anything is inserted, so a refusal leaves the phone unchanged.
        checkCanRestore(context);
        boolean success = true;
        for (Element element : elements) {
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            if (eventListener != null) {
                eventListener.onStartElement(element);
            }
            // If insert throws, the loop stops with earlier elements already in the phone and no
            // result returned.
            boolean inserted = insert(context, element);
            element.setState(inserted ? State.RESTORED : State.ERROR_TO_RESTORE);
            // One refusal doesn't stop the loop; the result is false if any insert failed, and
            // true for an empty list.
            success &= inserted;
            if (eventListener != null) {
                eventListener.onCompleteElement(element);
            }
        }
        return success;
    }

    @Override
    public long calculateSize(List<Element> elements) {
        // Returns 0 whatever the list; a subclass overrides it to report a size.
        return 0;
    }

    @Override
    public double calculateSaveDurationEstimation(int count) {
        return count * saveSecondsByElement;
    }

    @Override
    public double calculateSaveDurationEstimation(List<Element> elements) {
        // The list forms use only the count, e.g. an empty list estimates 0 seconds.
        return calculateSaveDurationEstimation(elements.size());
    }

    @Override
    public double calculateRestoreDurationEstimation(int count) {
        return count * restoreSecondsByElement;
    }

    @Override
    public double calculateRestoreDurationEstimation(List<Element> elements) {
        return calculateRestoreDurationEstimation(elements.size());
    }
}
