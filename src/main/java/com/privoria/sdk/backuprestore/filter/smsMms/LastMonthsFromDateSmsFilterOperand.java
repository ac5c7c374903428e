/*
 * Selects SMS messages dated after a start time derived from a reference date and a count of
 * months. The count is split into whole years and remaining months. CalendarUtils.getStartTime
 * combines these with the date's milliseconds to produce startMillis. queryCategory and the
 * context-based getValues pass startMillis as the single selection argument to SmsElementFactory.
 * The list-based getValues compares already loaded elements against it.
 */
package com.privoria.sdk.backuprestore.filter.smsMms;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.SmsElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.factory.SmsElementFactory;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.CalendarUtils;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;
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

public class LastMonthsFromDateSmsFilterOperand extends FilterOperand {

    /**
     * startMillis is the only field read after construction. dateMillis, months and years just
     * hold the inputs to getStartTime.
     */
    private final long dateMillis, startMillis;
    private final int months, years;

    public LastMonthsFromDateSmsFilterOperand(int deletedMonths, Date date) {
        this.categoryType = CategoryType.SMS;
        this.dateMillis = date.getTime();
        // Integer arithmetic splits the count. For example, 26 gives years 2 and months 2, and 11
        // gives years 0 and months 11.
        this.months = deletedMonths % 12;
        this.years = deletedMonths / 12;
        // Computed once here, so one instance keeps the same start time for every later call.
        startMillis = CalendarUtils.getStartTime(dateMillis, years, months);
    }

    @Override
    public List<Element> getValues(List<Element> resources) {
        // The HashSet removes duplicates by equals/hashCode. The output order does not follow the
        // input.
        Set<Element> elements = new HashSet<>();

        for (Element element : resources) {
            // Non-SmsElement entries are skipped. The date must be strictly greater than
            // startMillis to be kept.
            if (element instanceof SmsElement && Long.valueOf(((SmsElement) element).getDate()) > startMillis) {
                elements.add(element);
            }
        }
        return new ArrayList<>(elements);
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {

        // The one-element argument array carries startMillis as a decimal string. The last
        // argument is null.
        return SmsElementFactory.getInstance().queryCategoryWithSelections(context,
                SplitedOperationsHolder.decodeString(""),
                new String[]{String.valueOf(startMillis)}, null);
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        // Uses the same argument shape as queryCategory, but this call creates the elements. The
        // pause, lock, listener and agent arguments are not passed on.
        return SmsElementFactory.getInstance().createElementsFromSystemWithSelections(context,
                InstallAppUtils.decodeString(""),
                new String[]{String.valueOf(startMillis)}, null);

    }
}
