/*
 * Restore operator bound to an Android context through its static factory. It delegates category
 * creation and per-element estimates to Category, and restores one category per call. Only
 * categories in TO_RESTORE are restored, with listener callbacks around the restore and any logged
 * error attached in between.
 */
package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.LogCategory;
import com.privoria.sdk.backuprestore.utils.Logger;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class RestoreOperator extends Operator {
    private final static String logTag = RestoreOperator.class.getName();
    private final Context context;

    private RestoreOperator(Context context) {
        this.context = context;
    }

    public static RestoreOperator newInstance(Context context) {
        return new RestoreOperator(context);
    }

    @Override
    double getEstimationByElement(CategoryType categoryType, int i) {
        return Category.getRestoreEstimationByElement(categoryType, i);
    }

    @Override
    public Category getCategoryByCategoryType(CategoryType categoryType, Uri uri, FilterCriteria filterCriteria) {
        return Category.newInstance(categoryType, uri, filterCriteria);
    }

    @Override
    public void performOperationForCategories(Category category, Configuration configuration, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, Agent agent) throws OperationFailureException {
        Logger logger = new Logger();
        // Categories in any other state skip straight to ending the logger.
        if (State.TO_RESTORE.equals(category.getState())) {
            // The listener is optional, and each callback is guarded against null.
            if (eventListener != null)
                eventListener.onStartCategory(category);
            // The pause flag, lock and resume condition pass to the category unchanged. If restore
            // throws, the exception leaves this method before onCompleteCategory and logger.end
            // run.
            category.restore(context, eventListener, paused, lock, resumeCondition);
            // The error is attached before onCompleteCategory so the listener sees it on the
            // finished category.
            String error = LogCategory.getErrorFor(category.getCategoryType());
            if (error != null)
                category.addError(error);
            if (eventListener != null)
                eventListener.onCompleteCategory(category);

        }
        logger.end();
    }


}
