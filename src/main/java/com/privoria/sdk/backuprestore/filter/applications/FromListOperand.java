/*
 * Application filter that keeps only the listed packages. The count query and the element creation
 * pass the list to the package and application helpers with the flag set to false, which
 * ExceptedListOperand sets to true for the opposite result. The in-memory form keeps only
 * application elements whose package name is in the list.
 */
package com.privoria.sdk.backuprestore.filter.applications;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.ApplicationElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.helper.ApplicationHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.PackageInfosUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class FromListOperand extends FilterOperand {
    /**
     * Package names to keep, matched with exact string equality through contains.
     */
    private ArrayList<String> packageNames;

    public FromListOperand(ArrayList<String> packageNames) {
        this.categoryType = CategoryType.APPLICATIONS;
        this.packageNames = packageNames;
    }

    public CategoryQuery queryCategory(Context context) throws ElementFactoryException, InterruptedException {
        // The false flag selects the packages in the list rather than those outside it.
        return ApplicationHelper.queryFromListPackageInfo(PackageInfosUtils.getListOfPackage(context, this.packageNames, false));
    }

    public List<Element> getValues(Context context, EventListener eventListener, File rootFile, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        return ApplicationHelper.createElementsWithList(context, this.packageNames, false, rootFile, eventListener, lock, paused, resumeCondition, autoDelivery, agent);
    }

    public List<Element> getValues(List<Element> values) {
        // Equal elements are collapsed by the HashSet, and the output order may differ from the
        // input order.
        Set<Element> newValues = new HashSet();
        for (Element element : values) {
            // Example: with the list [x, y], elements for packages x, z and x give a single x
            // element if those two are equal.
            if ((element instanceof ApplicationElement) && this.packageNames.contains(((ApplicationElement) element).getPackageName())) {
                newValues.add(element);
            }
        }
        return new ArrayList(newValues);
    }
}
