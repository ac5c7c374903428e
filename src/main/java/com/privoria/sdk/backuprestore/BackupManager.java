/*
 * Runs the backup side of the operation flow, using a BackupOperator as its operator.
 * performOperation first requests two runtime permissions and goes on only if every result is
 * granted. It then registers the listener's onComplete as a termination callback and submits one
 * OperationTask to the shared ExecutorServiceManager pool for each ORIGINAL category.
 * queryCategories submits one CategoryPermissionCallable per requested type and returns the
 * Futures without waiting for them. The performDelivery overloads forward to the agent field and
 * turn any exception into a false result.
 */
package com.privoria.sdk.backuprestore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.handler.ExecutorServiceManager;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.permission.PermissionManager;
import com.privoria.sdk.backuprestore.utils.CalendarUtils;
import com.privoria.sdk.backuprestore.utils.Logger;
import com.privoria.sdk.backuprestore.utils.operations.OperationsResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class BackupManager extends Manager {

    /**
     * String of class name
     */
    private static final String className = BackupManager.class.getName();

    /**
     * Constructor
     *
     * @param context : context
     */
    private BackupManager(Context context) {
        // The operator is created with the same context, so the manager and its operator share it.
        super(context, BackupOperator.create(context));
    }

    /**
     * Initialization of BackupManager instance
     *
     * @param context : context
     * @return BackupManager instance
     */
    public static BackupManager init(Context context) {
        // Each call builds a new instance; nothing is cached.
        return new BackupManager(context);
    }

    @Override
    public void performOperation(List<Category> categories, EventListener eventListener) {
        Logger logger = new Logger();
        boolean permissionGranted = true;

        // The context is cast to Activity for the permission request, so init must receive an
        // Activity context or this line throws ClassCastException.
        for (Map.Entry<String, Integer> permissionEntry : PermissionManager.getInstance().requestPermissions((Activity) context, new String[]{CalendarUtils.decode(""), OperationsResolver.decode("")}).entrySet()) {
            // The &= fold means a single denied permission skips the whole operation; an empty
            // result map leaves the flag true.
            permissionGranted &= permissionEntry.getValue() == PackageManager.PERMISSION_GRANTED;
        }

        if (permissionGranted) {

            if (eventListener != null)
                eventListener.onStart();

            for (Category category : categories) {
                // Null entries are skipped, and so is any category whose state is not ORIGINAL.
                if (category == null || !category.getState().equals(State.ORIGINAL))
                    continue;

                // Register a call after the termination of tasks to finish the operation
                if(eventListener != null)
                    ExecutorServiceManager.getInstance().registerTerminationListener(() -> {
                        eventListener.onComplete();
                    });
                // Initiate a task
                OperationTask operationTask = new OperationTask(this, category, eventListener);

                // Execute a task
                ExecutorServiceManager.getInstance().execute(operationTask);
            }


        } else {
            // When a permission is denied, only a log entry is written; the listener receives
            // neither onStart nor an error callback.
            logger.i(CalendarUtils.decode(""));
        }
        logger.end();
    }

    @Override
    List<Future<Category>> queryCategories(Uri[] uris, CategoryType... categoryTypes) {
        // The uris are ignored; a backup query depends only on the category types.
        return queryCategories(categoryTypes);
    }

    /**
     * Getting all category of Backup type of Object
     *
     * @param categoryTypes : list des types
     * @return categories
     */
    public List<Future<Category>> queryCategories(CategoryType... categoryTypes) {
        Logger logger = new Logger();
        List<Future<Category>> categories = new ArrayList<>();

        // By default, query every category type except the first one
        if (categoryTypes == null) {
            // Only a null array takes this branch; an empty varargs array queries nothing and
            // returns an empty list.
            categoryTypes = Arrays.copyOfRange(CategoryType.values(), 1, CategoryType.values().length);
        }
        for (CategoryType categoryType : categoryTypes) {
            logger.d(OperationsResolver.decode("") + categoryType);

            CategoryPermissionCallable futureCategory = new CategoryPermissionCallable(this, categoryType, logger);

            // The Futures are returned unresolved; calling get() on one blocks until that type's
            // callable finishes.
            Future<Category> futureCategoryOperation = ExecutorServiceManager.getInstance().execute(futureCategory);
            categories.add(futureCategoryOperation);
        }
        logger.end();
        return categories;
    }

    public boolean performDelivery(Category category) {
        try {
            // A false return from the agent passes through without changing the category's state;
            // only a thrown exception sets ERROR_DELIVERY_BACKUP.
            return agent.perform(category);
        } catch (Exception e) {
            category.setState(State.ERROR_DELIVERY_BACKUP);
            return false;
        }
    }

    public boolean performDelivery(Element element) {
        try {
            return agent.perform(element);
        } catch (Exception e) {
            element.setState(State.ERROR_DELIVERY_BACKUP);
            return false;
        }
    }

    public boolean performDelivery(List<Category> categories) {
        try {
            // Unlike the single-item overloads, a failure here marks no category or element; it
            // only returns false.
            return agent.perform(categories);
        } catch (Exception e) {
            return false;
        }
    }
}
