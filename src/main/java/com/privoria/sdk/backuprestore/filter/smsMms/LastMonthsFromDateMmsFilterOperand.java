/*
 * Selects MMS messages dated after a start time derived from a reference date and a month count,
 * comparing in seconds. The month count is split into years and months, CalendarUtils.getStartTime
 * turns those and the date into a millisecond time, and that time is truncated to seconds.
 * queryCategory and the context-based getValues pass that value as the single selection argument
 * to MmsElementFactory. The list-based getValues applies it to elements already loaded.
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
import com.privoria.sdk.backuprestore.utils.CalendarUtils;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class LastMonthsFromDateMmsFilterOperand extends LastMonthsFromDateSmsFilterOperand {

    /**
     * These duplicate the superclass's private fields, because the superclass fields are not
     * visible here.
     */
    private final long dateMillis, startSeconds;
    private final int months, years;

    public LastMonthsFromDateMmsFilterOperand(int deletedMonths, Date date) {
        // super computes the same split and a millisecond start for SMS. This class's overrides
        // use only the seconds value.
        super(deletedMonths, date);

        this.categoryType = CategoryType.MMS;
        this.dateMillis = date.getTime();
        // The split uses Java integer arithmetic. 14 gives years 1 and months 2, and -14 gives
        // years -1 and months -2, because both operators truncate toward zero.
        this.months = deletedMonths % 12;
        this.years = deletedMonths / 12;
        // Dividing by 1000 truncates to whole seconds, so a start of 7,400 ms becomes 7.
        startSeconds = CalendarUtils.getStartTime(dateMillis, years, months) / 1000;
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {
        // The one-element argument array carries startSeconds as a decimal string. The last
        // argument is null.
        return MmsElementFactory.getInstance().queryCategoryWithSelections(context, Element.decodeString(""),
                new String[]{String.valueOf(startSeconds)}, null);
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        return MmsElementFactory.getInstance().createElementsFromSystemWithSelections(context,
                InstallAppUtils.decodeString(""),
                new String[]{String.valueOf(startSeconds)}, null);
    }

    @Override
    public List<Element> getValues(List<Element> resources) {
        Set<Element> elements = new HashSet<>();

        for (Element element : resources) {
            // An element is kept only when it is an SmsElement dated strictly after startSeconds.
            // An element at exactly that second is excluded.
            if (element instanceof SmsElement && Long.valueOf(((SmsElement) element).getDate()) > startSeconds) {
                elements.add(element);
            }
        }
        return new ArrayList<>(elements);
    }
}
