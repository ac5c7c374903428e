/*
 * Contact filter that keeps contacts stored on the SIM. The count and the element creation both go
 * through ContactHelper with ContactElement.Type.SIM, passing the listener, pause controls, root
 * file and agent along. The in-memory form selects contact elements whose type is SIM and skips
 * all others.
 */
package com.privoria.sdk.backuprestore.filter.contacts;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.ContactElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.helper.ContactHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class SIMContactFilterOperand extends FilterOperand {
    public SIMContactFilterOperand() {
        // There is no other state, so every instance filters the same way.
        this.categoryType = CategoryType.CONTACT;
    }

    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {
        CategoryQuery categoryQuery = new CategoryQuery();
        // Only count is set on the returned query, taken from the SIM contact count.
        categoryQuery.count = ContactHelper.getCountForType(context, ContactElement.Type.SIM);
        return categoryQuery;
    }

    public List<Element> getValues(Context context, EventListener eventListener, File rootFile, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        return ContactHelper.getValuesForType(context, ContactElement.Type.SIM, eventListener, rootFile, paused, lock, resumeCondition, autoDelivery, agent);
    }

    public List<Element> getValues(List<Element> values) {
        // This uses a plain list, unlike the other operands' sets, so input order and duplicates
        // are kept. Example: [simA, phoneB, simA] gives [simA, simA].
        List<Element> newValues = new ArrayList();
        for (Element element : values) {
            if (element instanceof ContactElement) {
                // SIM is the only case that adds the element, and every other type ends at
                // default. A null type would throw NullPointerException in the switch.
                switch (((ContactElement) element).getType()) {
                    case SIM:
                        newValues.add(element);
                        break;
                    default:
                        break;
                }
            }
        }
        return newValues;
    }
}
