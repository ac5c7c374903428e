package com.privoria.sdk.backuprestore;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;
import android.provider.Telephony;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One round trip per category: data in the phone's providers, backup to a file, restore into
 * emptied providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupRestoreTest {

    @Test
    public void smsRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_SMS);
        sdk.insert(Telephony.Sms.CONTENT_URI, "address", "+331111", "body", "Hello", "read", 1, "date", 1000, "type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        sdk.insert(Telephony.Sms.CONTENT_URI, "address", "+332222", "body", "Bye", "read", 0, "date", 2000, "type", Telephony.Sms.MESSAGE_TYPE_SENT);

        Category backup = sdk.backup(CategoryType.SMS, false, null);
        assertEquals(2, backup.getCount());
        assertEquals(State.BACKED_UP, backup.getState());
        String json = FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"body\":\"Hello\"") && json.contains("\"folderName\":\"sent\""));

        sdk.clear(Telephony.Sms.CONTENT_URI);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sdk.activity.getPackageName());
        Category restored = sdk.restore(CategoryType.SMS, backup.getGeneratedUri());
        assertEquals(State.RESTORED, restored.getState());
        assertEquals(Arrays.asList("Hello", "Bye"), sdk.column(Telephony.Sms.CONTENT_URI, "body"));
        assertEquals(Arrays.asList("1", "2"), sdk.column(Telephony.Sms.CONTENT_URI, "type"));
    }

    @Test
    public void callLogRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "0601", "name", "Ann", "duration", 30, "type", CallLog.Calls.INCOMING_TYPE, "date", 1000);
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "0602", "name", "Bob", "duration", 60, "type", CallLog.Calls.OUTGOING_TYPE, "date", 2000);

        Category backup = sdk.backup(CategoryType.CALL, false, null);
        assertEquals(2, backup.getCount());
        assertTrue(FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8).contains("\"cachedName\":\"Bob\""));

        sdk.clear(CallLog.Calls.CONTENT_URI);
        sdk.restore(CategoryType.CALL, backup.getGeneratedUri());
        assertEquals(Arrays.asList("0601", "0602"), sdk.column(CallLog.Calls.CONTENT_URI, "number"));
        assertEquals(Arrays.asList("30", "60"), sdk.column(CallLog.Calls.CONTENT_URI, "duration"));
    }
}
