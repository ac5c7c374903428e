/*
 * Selects MMS messages dated after a given instant, reusing the SMS date filter but working with
 * the cutoff in whole seconds instead of milliseconds. queryCategory and the context-based
 * getValues pass a selection and the cutoff as the single argument to MmsElementFactory. The
 * list-based getValues filters elements already loaded against the same cutoff.
 */
package com.privoria.sdk.backuprestore.filter.smsMms;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.SmsElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.MmsElementFactory;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;
import com.privoria.sdk.backuprestore.utils.operations.OperationsResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class FromDateMmsFilterOperand extends FromDateSmsFilterOperand {

    /**
     * The cutoff in whole seconds. Integer division truncates, so 5,999 ms becomes 5.
     */
    private final long timeSeconds;

    public FromDateMmsFilterOperand(Date date) {
        // super(date) also sets the SMS millisecond cutoff and categoryType SMS. The next line
        // overrides the category, and the inherited millisecond field is not used by this class's
        // overrides.
        super(date);
        this.categoryType = CategoryType.MMS;
        this.timeSeconds = date.getTime() / 1000;
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {

        // The cutoff is passed as its decimal string in a one-element argument array. The last
        // argument is null.
        return MmsElementFactory.getInstance().queryCategoryWithSelections(context, ThreadLockHelper.decodeString(""),
                new String[]{String.valueOf(timeSeconds)}, null);
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {

        return MmsElementFactory.getInstance().createElementsFromSystemWithSelections(context,
                OperationsResolver.decodeString(""),
                new String[]{String.valueOf(timeSeconds)},
                null);
    }

    @Override
    public List<Element> getValues(List<Element> resources) {

        // The HashSet drops elements that are equal by equals/hashCode. The order of the returned
        // list does not follow the input.
        Set<Element> elements = new HashSet<>();

        for (Element element : resources) {
            // An element passes only if it is an SmsElement dated strictly after the cutoff
            // second. An element dated exactly at the cutoff is excluded.
            if (element instanceof SmsElement && Long.valueOf(((SmsElement) element).getDate()) > timeSeconds) {
                elements.add(element);
            }
        }
        return new ArrayList<>(elements);
    }
}
