/*
 * Selects the calendar events that start at or after a cutoff computed once in the constructor. It
 * either asks the calendar provider with a selection on the event start column, or filters an
 * already built element list against the same bound. Because the query, the fetch and the
 * in-memory filter share that one bound, the count, the fetched list and the filtered list agree.
 */
package com.privoria.sdk.backuprestore.filter.calendars;

import android.content.Context;
import android.provider.CalendarContract;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.EventReminders;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.CalendarElementFactory;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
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
 * Keeps the events that start at most the given months before the date, future ones included.
 */
public class LastMonthsFromDateCalendarFilterOperand extends FilterOperand {
    private static final String SELECTION = CalendarContract.Events.DTSTART + ">=?";
    private final long startMillis;

    public LastMonthsFromDateCalendarFilterOperand(int months, Date date) {
        this.categoryType = CategoryType.CALENDARS;
        // The month count is passed as whole years and leftover months, so 14 months becomes 1
        // year and 2 months. The result is the inclusive lower bound on the event start.
        this.startMillis = CalendarUtils.getStartTime(date.getTime(), months / 12, months % 12);
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException {
        return CalendarElementFactory.getInstance().queryCategoryWithSelections(context, SELECTION, new String[]{String.valueOf(startMillis)});
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException {
        // The listener, the pause flag, the lock and the agent are not used here; the provider
        // does the filtering.
        return CalendarElementFactory.getInstance().createElementsFromSystemWithSelections(context, SELECTION, new String[]{String.valueOf(startMillis)});
    }

    @Override
    public List<Element> getValues(List<Element> elements) {
        List<Element> values = new ArrayList<>();
        for (Element element : elements) {
            // Elements of other classes are dropped, and so are events that start before the
            // cutoff.
            if (element instanceof EventReminders && ((EventReminders) element).getStart() >= startMillis) {
                values.add(element);
            }
        }
        return values;
    }
}
