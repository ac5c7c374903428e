/*
 * Sets up a Robolectric phone for one test and runs the SDK's backup and restore managers to
 * completion on its behalf. The constructor resets the shared external storage, installs the stub
 * providers and grants the given permissions; query, backup and restore then build a manager, ask
 * it for one category and, except query, hand that category to run, which blocks on a latch until
 * the listener's onComplete. Listener stores completed elements and errors in the support's lists,
 * and insert, clear and column read and write provider rows through the activity's content
 * resolver.
 */
package com.privoria.sdk.backuprestore;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;


import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.filter.FilterManager;
import com.privoria.sdk.backuprestore.listener.ActionUserType;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ContextUtils;
import com.privoria.stubs.PhoneProviders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the SDK the way the app does: BackupManager.init, queryCategories, performOperation with an
 * EventListener; then RestoreManager.init, queryCategories(uris, type), performOperation.
 */
class SdkTestSupport {
    /**
     * Context for the managers and source of the content resolver the helpers use.
     */
    final Activity activity;
    /**
     * The backup folder, Phone2Phone under external storage, with a trailing slash.
     */
    final String root;
    /**
     * Synchronized because the listener fills these lists while the test thread reads them.
     */
    final List<Element> completedElements = Collections.synchronizedList(new ArrayList<>());
    final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());

    SdkTestSupport(String... permissions) throws IOException {
        // One external storage for every test: the media factories keep its path from their first use.
        File storage = new File("target/sdcard").getAbsoluteFile();
        // Deleting the folder first drops files left by earlier tests.
        FileUtils.deleteDirectory(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // One stub provider is registered per authority the stubs declare.
        for (String authority : PhoneProviders.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneProviders.class, authority);
        }
        Application application = RuntimeEnvironment.getApplication();
        // Only the listed permissions are granted; with none, nothing is.
        shadowOf(application).grantPermissions(permissions);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Phone2Phone/";
        ContextUtils.setApplicationContext(application);
    }

    Configuration configuration(boolean autoDelivery) {
        Configuration configuration = Configuration.init();
        // Called on the class, not on the instance returned by init.
        Configuration.setNeedWaitUserAction(false);
        configuration.setRootPath(root);
        configuration.setAutoDelivery(autoDelivery);
        return configuration;
    }

    Category query(CategoryType type, FilterCriteria filter) throws Exception {
        // Only the first future is read, and get fails with a TimeoutException after 10 seconds.
        return backupManager(type, filter, false).queryCategories(type).get(0).get(10, TimeUnit.SECONDS);
    }

    BackupManager backupManager(CategoryType type, FilterCriteria filter, boolean autoDelivery) {
        BackupManager backupManager = BackupManager.init(activity);
        backupManager.setConfiguration(configuration(autoDelivery));
        FilterManager filterManager = new FilterManager();
        // A null filter is stored as is and gives an unfiltered query, as the tests that pass null
        // show.
        filterManager.put(type, filter);
        backupManager.setFilterManager(filterManager);
        return backupManager;
    }

    Category backup(CategoryType type, boolean autoDelivery, Agent agent) throws Exception {
        return backup(type, null, autoDelivery, agent);
    }

    Category backup(CategoryType type, FilterCriteria filter, boolean autoDelivery, Agent agent) throws Exception {
        BackupManager backupManager = backupManager(type, filter, autoDelivery);
        // An agent is set only when one is given, so null leaves the manager's own.
        if (agent != null) {
            backupManager.setAgent(agent);
        }
        Category category = backupManager.queryCategories(type).get(0).get(10, TimeUnit.SECONDS);
        run(backupManager, category);
        return category;
    }

    Category restore(CategoryType type, Uri uri) throws Exception {
        RestoreManager restoreManager = RestoreManager.init(activity);
        restoreManager.setConfiguration(configuration(false));
        // The category is read from the given file URIs, here exactly one.
        Category category = restoreManager.queryCategories(new Uri[]{uri}, type).get(0).get(10, TimeUnit.SECONDS);
        run(restoreManager, category);
        return category;
    }

    void run(Manager manager, Category category) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Only onComplete counts the latch down, so an operation that ends in error still has to
        // reach onComplete or the assertion fails after 20 seconds.
        manager.performOperation(Collections.singletonList(category), listener(done));
        assertTrue("the operation ended", done.await(20, TimeUnit.SECONDS));
    }

    EventListener listener(CountDownLatch done) {
        return new Listener(this) {
            @Override
            public void onComplete() {
                done.countDown();
            }
        };
    }

    /**
     * Keeps the completed elements and the errors.
     */
    static class Listener implements EventListener {
        private final SdkTestSupport sdk;

        Listener(SdkTestSupport sdk) {
            this.sdk = sdk;
        }

        public void onStart() {
        }

        public void onStartCategory(Category category) {
        }

        public void onCompleteCategory(Category category) {
        }

        public void onStartElement(Element element) {
        }

        public void onWaitActionUser(ActionUserType actionUserType) {
        }

        public void onCompleteElement(Element element) {
            sdk.completedElements.add(element);
        }

        public void onComplete() {
        }

        public void onError(Exception e) {
            sdk.errors.add(e);
        }
    }

    Uri insert(Uri uri, Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments come in key, value pairs; any Number, Integer or Long, is stored as a long
            // (for example "read", 1 stores 1L), and any other value, null included, is cast to
            // String. An odd count or a value of another type throws.
            if (keyValues[i + 1] instanceof Number) {
                values.put((String) keyValues[i], ((Number) keyValues[i + 1]).longValue());
            } else {
                values.put((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        return activity.getContentResolver().insert(uri, values);
    }

    void clear(Uri... uris) {
        for (Uri uri : uris) {
            // A null selection deletes every row of the table.
            activity.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * The values of the column in the rows of the table, in insertion order.
     */
    List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // getString returns numeric columns as text, such as duration "30", and a missing column
        // throws.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    File file(Category category) {
        // Meant for file URIs, whose path is the file or folder on disk.
        return new File(category.getGeneratedUri().getPath());
    }
}
