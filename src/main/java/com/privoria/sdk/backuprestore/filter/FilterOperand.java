/*
 * Base for filters tied to one category type, which subclasses set in their constructors. A
 * concrete operand answers in three ways: it builds a count query for its category, it builds
 * elements from the device, or it narrows a list of elements already in memory.
 */
package com.privoria.sdk.backuprestore.filter;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public abstract class FilterOperand implements FilterCriteria {
    /**
     * The base class never assigns this; it stays null unless a subclass constructor sets it.
     */
    protected CategoryType categoryType;

    public abstract CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException;

    public CategoryType getCategoryType() {
        return this.categoryType;
    }

    @Deprecated
    public List<Element> getValues(Context context) throws ElementFactoryException {
        return new ArrayList();
    }

    /**
     * The pause flag, lock and resume condition are handed on to the element-building helpers,
     * which is why the call may throw InterruptedException.
     */
    public abstract List<Element> getValues(Context context, EventListener eventListener, File file, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException;

    /**
     * Works only on the given list and makes no device query.
     */
    public abstract List<Element> getValues(List<Element> list);
}
