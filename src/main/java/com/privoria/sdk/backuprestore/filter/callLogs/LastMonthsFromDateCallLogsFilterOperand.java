/*
 * Selects the calls logged at or after a cutoff computed once in the constructor. It either goes
 * through the call log provider with a selection on the call date, or filters a list of built
 * elements against the same bound. The count, the fetched list and the filtered list all use that
 * one bound.
 */
package com.privoria.sdk.backuprestore.filter.callLogs;

import android.content.Context;
import android.provider.CallLog;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.helper.CallLogsHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.CalendarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Keeps the calls of the last months before the date.
 */
public class LastMonthsFromDateCallLogsFilterOperand extends FilterOperand {
    private static final String SELECTION = CallLog.Calls.DATE + ">=?";
    private final long startMillis;

    public LastMonthsFromDateCallLogsFilterOperand(int months, Date date) {
        this.categoryType = CategoryType.CALL;
        // Months are split into whole years and leftover months, so 25 becomes 2 years and 1
        // month. The value is an inclusive lower bound in milliseconds.
        this.startMillis = CalendarUtils.getStartTime(date.getTime(), months / 12, months % 12);
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException {
        CategoryQuery categoryQuery = new CategoryQuery();
        // Only the count is filled in; the other fields of the query keep their defaults.
        categoryQuery.count = CallLogsHelper.queryElementsFromSystemWithSelections(context, SELECTION, new String[]{String.valueOf(startMillis)}, null);
        return categoryQuery;
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException {
        // The pause flag, the lock and the listener are ignored, and no sort order is requested.
        return CallLogsHelper.createElementsFromSystemWithSelections(context, SELECTION, new String[]{String.valueOf(startMillis)}, null);
    }

    @Override
    public List<Element> getValues(List<Element> elements) {
        List<Element> values = new ArrayList<>();
        for (Element element : elements) {
            // Non-call elements are left out, and so are calls dated before the cutoff.
            if (element instanceof CallLogElement && ((CallLogElement) element).getDate() >= startMillis) {
                values.add(element);
            }
        }
        return values;
    }
}
