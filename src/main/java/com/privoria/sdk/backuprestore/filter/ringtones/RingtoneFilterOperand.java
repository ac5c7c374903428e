/*
 * Selects ringtone elements of a single ringtone type, which is fixed at construction.
 * queryCategory and the context-based getValues pass that type to RingtoneHelper. The list-based
 * getValues picks RingtoneElements of that type out of elements already loaded.
 */
package com.privoria.sdk.backuprestore.filter.ringtones;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.RingtoneElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.helper.RingtoneHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class RingtoneFilterOperand extends FilterOperand {

    /**
     * The ringtone type passed to RingtoneHelper and compared with RingtoneElement.getType.
     */
    private int type;

    public RingtoneFilterOperand(int type) {
        super();
        this.categoryType = CategoryType.RINGTONES;
        this.type = type;
    }

    @Override
    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {

        // Wraps the single type in a one-element array for the helper.
        return RingtoneHelper.queryRingtones(context, new int[]{type});
    }

    @Override
    public List<Element> getValues(Context context, EventListener listener, File tempDir, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {

        Logger logger = new Logger();
        List<Element> elements = new ArrayList<>();

        // Yields at most one element, and a null from the helper gives an empty list. The pause,
        // lock and condition arguments are not used, so this call never waits on a pause.
        RingtoneElement ringtoneElement = RingtoneHelper.createElementByType(context, type, tempDir, listener, autoDelivery, agent);
        if (ringtoneElement != null) {
            elements.add(ringtoneElement);
        }

        logger.end();
        return elements;
    }

    @Override
    public List<Element> getValues(List<Element> resources) {
        List<Element> elements = new ArrayList<>();

        for (Element element : resources) {
            // Elements of any other class, and ringtones of other types, are dropped. The kept
            // elements stay in input order, and duplicates are kept.
            if (element instanceof RingtoneElement && ((RingtoneElement) element).getType() == type) {
                elements.add(element);
            }
        }

        return elements;
    }

}
