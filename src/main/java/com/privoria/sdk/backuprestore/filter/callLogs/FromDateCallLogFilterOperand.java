/*
 * Call-log filter that keeps calls after a given date. The count query and the element creation
 * both use a selection string returned by decode, with the date's epoch milliseconds as its only
 * argument. The in-memory form keeps call-log elements whose date is strictly greater than that
 * value. The same timestamp drives all three paths.
 */
package com.privoria.sdk.backuprestore.filter.callLogs;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.helper.CallLogsHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.SplitedOperationsHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class FromDateCallLogFilterOperand extends FilterOperand {
    /**
     * Set once from the constructor's date, in epoch milliseconds.
     */
    private final long timeMillis;

    public FromDateCallLogFilterOperand(Date fromDate) {
        this.categoryType = CategoryType.CALL;
        // A null fromDate throws NullPointerException here.
        this.timeMillis = fromDate.getTime();
    }

    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {
        CategoryQuery categoryQuery = new CategoryQuery();
        // Only count is filled in; the query's other fields keep whatever CategoryQuery starts
        // them with.
        categoryQuery.count = CallLogsHelper.queryElementsFromSystemWithSelections(context, SplitedOperationsHolder.decode(""), new String[]{String.valueOf(this.timeMillis)}, null);
        return categoryQuery;
    }

    public List<Element> getValues(Context context, EventListener eventListener, File rootFile, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        // The timestamp is passed as a one-element string array of selection arguments, e.g.
        // "1700000000000".
        return CallLogsHelper.createElementsFromSystemWithSelections(context, ElementFactoryException.decode(""), new String[]{String.valueOf(this.timeMillis)}, null);
    }

    public List<Element> getValues(List<Element> values) {
        // Equal elements are merged by the HashSet, and the order of the result is not kept.
        Set<Element> newValues = new HashSet();
        for (Element element : values) {
            // The comparison is strict: with timeMillis 1000, a call dated 1000 is dropped and one
            // dated 1001 is kept.
            if ((element instanceof CallLogElement) && ((CallLogElement) element).getDate() > this.timeMillis) {
                newValues.add(element);
            }
        }
        return new ArrayList(newValues);
    }
}
