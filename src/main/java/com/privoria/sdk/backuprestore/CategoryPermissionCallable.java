/*
 * Requests the runtime permissions a category type needs and builds that category through the
 * manager's operator only when every returned result is granted. Otherwise it logs the permission
 * list and returns null, which callers must treat as a denial.
 */
package com.privoria.sdk.backuprestore;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.privoria.sdk.backuprestore.permission.PermissionManager;
import com.privoria.sdk.backuprestore.utils.CalendarUtils;
import com.privoria.sdk.backuprestore.utils.Logger;
import com.privoria.sdk.backuprestore.utils.PausableCallable;

import java.util.Arrays;
import java.util.Map;

class CategoryPermissionCallable extends PausableCallable<Category> {
    final BackupManager manager;
    final CategoryType categoryType;
    final Logger logger;

    CategoryPermissionCallable(BackupManager manager, CategoryType categoryType, Logger logger) {
        super();
        this.manager = manager;
        this.categoryType = categoryType;
        this.logger = logger;
    }

    @Override
    public Category call() throws Exception {
        boolean allGranted = true;
        // The permission request needs an Activity, so the manager's context is cast; any other
        // context type fails here with ClassCastException.
        for (Map.Entry<String, Integer> entry : PermissionManager.getInstance().requestPermissions((Activity) manager.context, categoryType.getPermissions()).entrySet()) {
            // The AND-assignment keeps the flag false once any result is denied, and an empty
            // result map leaves it true.
            allGranted &= entry.getValue() == PackageManager.PERMISSION_GRANTED;
        }

        if (allGranted) {
            return manager.operator.getCategoryByCategoryType(categoryType, null, manager.filterManager.getFilterCriteriaByCategoryType(categoryType));
        } else {
            logger.i(CalendarUtils.decode("") + Arrays.toString(categoryType.getPermissions()));

            return null;
        }
    }
}
