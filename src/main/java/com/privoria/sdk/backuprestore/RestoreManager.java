/*
 * Restores categories with a RestoreOperator on the shared pool. queryCategories builds one
 * category per type and uri as pool futures, and performOperation queues an OperationTask for each
 * category still in TO_RESTORE.
 */
package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.handler.ExecutorServiceManager;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Restores categories from the files a backup wrote.
 */
public class RestoreManager extends Manager {

    private RestoreManager(Context context) {
        super(context, RestoreOperator.newInstance(context));
    }

    public static RestoreManager init(Context context) {
        return new RestoreManager(context);
    }

    @Override
    public void performOperation(List<Category> categories, EventListener eventListener) {
        if (eventListener != null) {
            eventListener.onStart();
        }
        for (Category category : categories) {
            // Null entries and categories in any other state are skipped, so only categories built
            // for restoring are queued.
            if (category == null || !State.TO_RESTORE.equals(category.getState())) {
                continue;
            }
            if (eventListener != null) {
                // A termination listener is registered once for each category queued, not once per
                // call.
                ExecutorServiceManager.getInstance().registerTerminationListener(eventListener::onComplete);
            }
            ExecutorServiceManager.getInstance().execute(new OperationTask(this, category, eventListener));
        }
    }

    /**
     * @param uris          the backup file (or folder) of each type, in the same order
     * @param categoryTypes the types to restore
     */
    @Override
    public List<Future<Category>> queryCategories(Uri[] uris, CategoryType... categoryTypes) {
        List<Future<Category>> categories = new ArrayList<>();
        // uris and categoryTypes pair by index, so uris needs at least as many entries as there
        // are types; extra uris are ignored.
        for (int i = 0; i < categoryTypes.length; i++) {
            final CategoryType type = categoryTypes[i];
            final Uri uri = uris[i];
            // type and uri are copied into final locals for the lambda, and each future resolves
            // to the category the operator builds.
            categories.add(ExecutorServiceManager.getInstance().execute(() -> operator.getCategoryByCategoryType(type, uri, filterManager.getFilterCriteriaByCategoryType(type))));
        }
        return categories;
    }
}
