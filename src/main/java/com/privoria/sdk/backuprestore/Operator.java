/*
 * Base of the operators that run one category for a manager and build categories from a type and a
 * uri. Estimations default to Category's save estimation, which is 0 for a type that has no
 * factory.
 */
package com.privoria.sdk.backuprestore;

import android.net.Uri;

import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Runs the operation (backup or restore) of one category.
 */
public abstract class Operator {

    public abstract void performOperationForCategories(Category category, Configuration configuration, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, Agent agent) throws OperationFailureException;

    /**
     * RestoreManager.queryCategories calls this on the pool, with the filter criteria of the type.
     */
    abstract Category getCategoryByCategoryType(CategoryType categoryType, Uri uri, FilterCriteria filterCriteria);

    double getEstimationByElement(CategoryType categoryType, int count) {
        return getSaveEstimation(categoryType, count);
    }

    double getSaveEstimation(CategoryType categoryType, int count) {
        return Category.getSaveEstimationByElement(categoryType, count);
    }
}
