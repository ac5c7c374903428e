/*
 * Tests the behaviour backups and restores share: filters narrow what queryCategories counts and
 * what a backup writes, a missing permission yields no category, a broken file fails a restore,
 * and pause and cancel act on a running operation. Every test drives the managers through
 * SdkTestSupport, which records completed elements and errors for the checks.
 */
package com.privoria.sdk.backuprestore;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.RingtoneElement;
import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.filter.FilterAndOperator;
import com.privoria.sdk.backuprestore.filter.calendars.LastMonthsFromDateCalendarFilterOperand;
import com.privoria.sdk.backuprestore.filter.callLogs.LastMonthsFromDateCallLogsFilterOperand;
import com.privoria.sdk.backuprestore.filter.contacts.LocalContactFilterOperand;
import com.privoria.sdk.backuprestore.filter.contacts.SIMContactFilterOperand;
import com.privoria.sdk.backuprestore.filter.medias.MediaSDMemoryFilterOperand;
import com.privoria.sdk.backuprestore.filter.smsMms.LastMonthsFromDateSmsFilterOperand;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the backups and restores rest on: filters, permissions, unreadable files, pause and
 * cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the L suffix makes the product a
     * long so offsets such as 800 * DAY stay exact.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void dateFiltersKeepTheLastMonthsAndTheFuture() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Every date is measured from this one instant, which is also the reference date handed to
        // the filters.
        long now = System.currentTimeMillis();
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "recent", "name", null, "duration", 1, "type", 1, "date", now - 10 * DAY);
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "old", "name", null, "duration", 1, "type", 1, "date", now - 100 * DAY);
        for (long start : new long[]{now - 800 * DAY, now - 300 * DAY, now + 30 * DAY}) {
            sdk.insert(CalendarContract.Events.CONTENT_URI, "title", "event", "description", null, "eventLocation", null,
                    "dtstart", start, "dtend", start + DAY, "allDay", 0, "eventTimezone", "UTC");
        }

        // A one-month window ending now keeps the call from 10 days ago and drops the one from 100
        // days ago.
        Category calls = sdk.backup(CategoryType.CALL, new LastMonthsFromDateCallLogsFilterOperand(1, new Date(now)), false, null);
        assertEquals(1, calls.getCount());
        String json = FileUtils.readFileToString(sdk.file(calls), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("recent") && !json.contains("old"));
        // Both filters at once: no more than the narrower one finds.
        assertEquals(1, sdk.query(CategoryType.CALL, new FilterAndOperator(new LastMonthsFromDateCallLogsFilterOperand(1, new Date(now)),
                new LastMonthsFromDateCallLogsFilterOperand(6, new Date(now)))).getCount());
        // Events lie 800 and 300 days back and 30 days ahead; twelve months drop only the first,
        // leaving 2, so events after the reference date still count.
        assertEquals(2, sdk.query(CategoryType.CALENDARS, new LastMonthsFromDateCalendarFilterOperand(12, new Date(now))).getCount());
    }

    @Test
    public void hiddenSmsDateSelectionFailsTheCount() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_SMS);
        // The message is dated now, well inside the three-month window.
        sdk.insert(Telephony.Sms.CONTENT_URI, "address", "1", "body", "b", "read", 1, "date", System.currentTimeMillis(), "type", 1);

        Category sms = sdk.query(CategoryType.SMS, new LastMonthsFromDateSmsFilterOperand(3, new Date()));
        // The SMS date filter still finds nothing, and the category holds an error instead of a
        // count.
        assertEquals(0, sms.getCount());
        assertFalse(sms.getErrors().isEmpty());
    }

    @Test
    public void contactFiltersSplitSimAndLocal() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Three raw contacts: one on the SIM account type, one with no account type and one on
        // another account.
        for (String[] contact : new String[][]{{"com.android.sim", "Sim Sam"}, {null, "Lo Cal"}, {"com.google", "Go Ogle"}}) {
            String id = sdk.insert(ContactsContract.RawContacts.CONTENT_URI, "account_type", contact[0], "deleted", 0).getLastPathSegment();
            sdk.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    "data1", contact[1]);
        }

        // The local filter counts two of the three contacts.
        assertEquals(2, sdk.query(CategoryType.CONTACT, new LocalContactFilterOperand()).getCount());
        // The SIM filter keeps only the contact whose account type is com.android.sim.
        Category sim = sdk.backup(CategoryType.CONTACT, new SIMContactFilterOperand(), false, null);
        assertEquals(1, sim.getCount());
        String vcf = FileUtils.readFileToString(sdk.file(sim), StandardCharsets.UTF_8);
        assertTrue(vcf, vcf.contains("FN:Sim Sam") && !vcf.contains("Lo Cal"));
    }

    @Test
    public void sdCardFilterWithoutSdCardKeepsNothing() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both images are on the emulated external storage, not on a removable card.
        for (String name : new String[]{"DCIM/a.jpg", "DCIM/b.jpg"}) {
            File image = new File(Environment.getExternalStorageDirectory(), name);
            FileUtils.writeStringToFile(image, "image", StandardCharsets.UTF_8);
            sdk.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", image.getPath());
        }

        assertEquals(0, sdk.query(CategoryType.IMAGES, new MediaSDMemoryFilterOperand(CategoryType.IMAGES)).getCount());
        Category all = sdk.query(CategoryType.IMAGES, null);
        assertEquals(2, all.getCount());
        // Each file holds "image", 5 bytes, so the total is 5 + 5 = 10.
        assertEquals(10, all.getSize());
    }

    @Test
    public void deniedPermissionGivesNoCategory() throws Exception {
        // No permission is granted at all.
        SdkTestSupport sdk = new SdkTestSupport();
        // Without READ_SMS the query's future yields null instead of a category.
        assertNull(sdk.query(CategoryType.SMS, null));
    }

    @Test
    public void unreadableFileFailsTheRestore() throws Exception {
        // Only write access to the call log is granted.
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.WRITE_CALL_LOG);
        File file = new File(sdk.root, "calls.json");
        // The text is not valid JSON, so reading the backup fails.
        FileUtils.writeStringToFile(file, "{not a list", StandardCharsets.UTF_8);

        Category category = sdk.restore(CategoryType.CALL, Uri.fromFile(file));
        assertEquals(State.ERROR_TO_RESTORE, category.getState());
        assertFalse(category.getErrors().isEmpty());
        // No call row was written by the failed restore.
        assertTrue(sdk.column(CallLog.Calls.CONTENT_URI, "_id").isEmpty());
    }

    @Test
    public void pauseHoldsTheBackupAndCancelStopsIt() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_SMS);
        for (int i = 0; i < 5; i++) {
            // Five messages leave the backup more elements than the one it may finish before the
            // pause.
            sdk.insert(Telephony.Sms.CONTENT_URI, "address", "1", "body", "b" + i, "read", 1, "date", i, "type", 1);
        }
        BackupManager manager = sdk.backupManager(CategoryType.SMS, null, false);
        // The category comes from the same manager that later runs, pauses and cancels the
        // operation.
        Category category = manager.queryCategories(CategoryType.SMS).get(0).get(10, TimeUnit.SECONDS);
        CountDownLatch paused = new CountDownLatch(1);
        CountDownLatch failed = new CountDownLatch(1);
        manager.performOperation(Collections.singletonList(category), new SdkTestSupport.Listener(sdk) {
            @Override
            public void onCompleteElement(Element element) {
                super.onCompleteElement(element);
                // Pausing inside the first completion callback must stop the run after one
                // element; the latch opens only after the pause request.
                manager.pauseOperation();
                paused.countDown();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                failed.countDown();
            }
        });
        assertTrue(paused.await(10, TimeUnit.SECONDS));
        // The wait gives a pause that did not hold time to complete a second element.
        Thread.sleep(300);
        assertEquals(1, sdk.completedElements.size());

        // Cancelling the paused operation must end it through onError with an
        // OperationFailureException and leave the category in ERROR_BACKUP.
        manager.cancelOperation();
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertTrue(sdk.errors.get(0) instanceof OperationFailureException);
        assertEquals(State.ERROR_BACKUP, category.getState());
        // Cancel completes no further element.
        assertEquals(1, sdk.completedElements.size());
    }

    /** The filters' sets of elements rest on these: equal elements hash alike, unset fields compare. */
    @Test
    public void equalElementsHashAlikeAndUnsetFieldsCompare() {
        // Two calls that differ only in the name.
        CallLogElement call = new CallLogElement("0601", "Ann", 30, 1, 5L);
        CallLogElement renamed = new CallLogElement("0601", "Ann Lee", 30, 1, 5L);
        // Whether or not the name takes part in equals, equal elements must hash alike.
        assertTrue(!call.equals(renamed) || call.hashCode() == renamed.hashCode());
        // Elements with no fields set compare equal and hash alike without failing.
        assertEquals(new RingtoneElement(), new RingtoneElement());
        assertEquals(new RingtoneElement().hashCode(), new RingtoneElement().hashCode());
    }
}
