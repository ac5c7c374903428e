/*
 * Each test seeds the stub phone providers or storage files through SdkTestSupport, backs one
 * category up into the support's root folder, checks the count and the written file, then empties
 * the source and restores from the category's generated URI. The assertions show JSON for SMS,
 * MMS, call log and ringtones, a vCard for contacts, iCalendar for calendars, and file copies for
 * images. Every test builds its own SdkTestSupport, whose constructor deletes the shared storage
 * folder first. Restores read the file named by getGeneratedUri, or for MMS the mms.json inside
 * that folder.
 */
package com.privoria.sdk.backuprestore;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One round trip per category: data in the phone's providers, backup to a file, restore into
 * emptied providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {

    @Test
    public void smsRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_SMS);
        // Numbers pass through insert as longs, so read 1 and 0 mark the first message read and
        // the second unread.
        sdk.insert(Telephony.Sms.CONTENT_URI, "address", "+331111", "body", "Hello", "read", 1, "date", 1000, "type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        sdk.insert(Telephony.Sms.CONTENT_URI, "address", "+332222", "body", "Bye", "read", 0, "date", 2000, "type", Telephony.Sms.MESSAGE_TYPE_SENT);

        // No filter, no auto delivery and no agent: a plain backup of every SMS row.
        Category backup = sdk.backup(CategoryType.SMS, false, null);
        assertEquals(2, backup.getCount());
        assertEquals(State.BACKED_UP, backup.getState());
        String json = FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8);
        // The sent message is written with folderName "sent", so the backup turns the type column
        // into a folder name.
        assertTrue(json, json.contains("\"body\":\"Hello\"") && json.contains("\"folderName\":\"sent\""));

        sdk.clear(Telephony.Sms.CONTENT_URI);
        // Android lets only the default SMS app write to the SMS provider, so the test app is made
        // the default before restoring.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sdk.activity.getPackageName());
        Category restored = sdk.restore(CategoryType.SMS, backup.getGeneratedUri());
        assertEquals(State.RESTORED, restored.getState());
        assertEquals(Arrays.asList("Hello", "Bye"), sdk.column(Telephony.Sms.CONTENT_URI, "body"));
        // Types come back as 1 and 2, the values of MESSAGE_TYPE_INBOX and MESSAGE_TYPE_SENT, in
        // the order the rows were first written.
        assertEquals(Arrays.asList("1", "2"), sdk.column(Telephony.Sms.CONTENT_URI, "type"));
    }

    @Test
    public void callLogRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "0601", "name", "Ann", "duration", 30, "type", CallLog.Calls.INCOMING_TYPE, "date", 1000);
        sdk.insert(CallLog.Calls.CONTENT_URI, "number", "0602", "name", "Bob", "duration", 60, "type", CallLog.Calls.OUTGOING_TYPE, "date", 2000);

        Category backup = sdk.backup(CategoryType.CALL, false, null);
        assertEquals(2, backup.getCount());
        // The name column is stored in the backup under the key cachedName.
        assertTrue(FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8).contains("\"cachedName\":\"Bob\""));

        sdk.clear(CallLog.Calls.CONTENT_URI);
        sdk.restore(CategoryType.CALL, backup.getGeneratedUri());
        assertEquals(Arrays.asList("0601", "0602"), sdk.column(CallLog.Calls.CONTENT_URI, "number"));
        // Durations read back as text because column returns strings.
        assertEquals(Arrays.asList("30", "60"), sdk.column(CallLog.Calls.CONTENT_URI, "duration"));
    }

    @Test
    public void contactsRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Each contact has only its name and a number, as a phone's contacts app may save it.
        for (String[] contact : new String[][]{{"Ann Lee", "0601"}, {"Bob Ray", "0602"}}) {
            // The raw contact's id is the last segment of the returned URI, and it ties both data
            // rows to that contact.
            String id = sdk.insert(ContactsContract.RawContacts.CONTENT_URI, "account_type", null, "deleted", 0).getLastPathSegment();
            sdk.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", contact[0]);
            sdk.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", contact[1]);
        }

        Category backup = sdk.backup(CategoryType.CONTACT, false, null);
        assertEquals(2, backup.getCount());
        String vcf = FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8);
        // The vCard carries the structured name as FN and the number as TEL.
        assertTrue(vcf, vcf.contains("FN:Bob Ray") && vcf.contains("TEL:0601"));

        // Both tables are cleared so the restore cannot lean on the old raw contacts or data rows.
        sdk.clear(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.Data.CONTENT_URI);
        sdk.restore(CategoryType.CONTACT, backup.getGeneratedUri());
        assertEquals(2, sdk.column(ContactsContract.RawContacts.CONTENT_URI, "_id").size());
        // Data rows come back in _id order with each contact's name before its number and Ann
        // before Bob, so the restore keeps the file's order.
        assertEquals(Arrays.asList("Ann Lee", "0601", "Bob Ray", "0602"), sdk.column(ContactsContract.Data.CONTENT_URI, "data1"));
    }

    @Test
    public void calendarsRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The comma in the title and the line break in the description test escaping in the
        // iCalendar file.
        String first = sdk.insert(CalendarContract.Events.CONTENT_URI, "title", "Lunch, with Ann", "description", "a\nb", "eventLocation", "Paris",
                "dtstart", 1700000000000L, "dtend", 1700003600000L, "allDay", 0, "eventTimezone", "UTC").getLastPathSegment();
        // The second event has no description or location and is all-day, so empty fields must not
        // break the export.
        sdk.insert(CalendarContract.Events.CONTENT_URI, "title", "Holiday", "description", null, "eventLocation", null,
                "dtstart", 1700006400000L, "dtend", 1700092800000L, "allDay", 1, "eventTimezone", "UTC");
        // The 15-minute reminder belongs to the first event through its id.
        sdk.insert(CalendarContract.Reminders.CONTENT_URI, "event_id", first, "minutes", 15);

        Category backup = sdk.backup(CategoryType.CALENDARS, false, null);
        assertEquals(2, backup.getCount());
        String ics = FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8);
        // The comma is written escaped as "\,", and the 15-minute reminder becomes the relative
        // trigger -PT15M.
        assertTrue(ics, ics.contains("SUMMARY:Lunch\\, with Ann") && ics.contains("TRIGGER:-PT15M"));

        sdk.clear(CalendarContract.Events.CONTENT_URI, CalendarContract.Reminders.CONTENT_URI);
        sdk.restore(CategoryType.CALENDARS, backup.getGeneratedUri());
        // The restored title has the escape removed again.
        assertEquals(Arrays.asList("Lunch, with Ann", "Holiday"), sdk.column(CalendarContract.Events.CONTENT_URI, "title"));
        assertEquals(Arrays.asList("1700000000000", "1700006400000"), sdk.column(CalendarContract.Events.CONTENT_URI, "dtstart"));
        assertEquals(Arrays.asList("15"), sdk.column(CalendarContract.Reminders.CONTENT_URI, "minutes"));
        // The test inserts no calendar itself, yet the Calendars table must hold exactly one row
        // after the restore.
        assertEquals(1, sdk.column(CalendarContract.Calendars.CONTENT_URI, "_id").size());
    }

    @Test
    public void imagesRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Files go under DCIM on the emulated storage, and each row's _data points at its file
            // with its real size.
            File image = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
            FileUtils.writeStringToFile(image, "image " + name, StandardCharsets.UTF_8);
            sdk.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", image.getPath(), "_display_name", name, "_size", image.length());
        }

        Category backup = sdk.backup(CategoryType.IMAGES, false, null);
        assertEquals(2, backup.getCount());
        // Each file holds 11 bytes ("image a.jpg", "image b.jpg"), so the backup size is 11 + 11 =
        // 22.
        assertEquals(22, backup.getSize());
        // For images the generated URI names a folder, and each copy keeps its path relative to
        // storage, here DCIM/b.jpg.
        assertEquals("image b.jpg", FileUtils.readFileToString(new File(sdk.file(backup), "DCIM/b.jpg"), StandardCharsets.UTF_8));

        sdk.clear(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        sdk.restore(CategoryType.IMAGES, backup.getGeneratedUri());
        List<String> restored = sdk.column(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data");
        Collections.sort(restored);
        // Restored rows point at the copies inside the backup folder, not at the original DCIM
        // paths; sorting keeps the check independent of the order the restore inserts them.
        assertEquals(Arrays.asList(sdk.file(backup) + "/DCIM/a.jpg", sdk.file(backup) + "/DCIM/b.jpg"), restored);
    }

    @Test
    public void videosWithAutoDeliveryGoToTheAgent() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File video = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
            FileUtils.writeStringToFile(video, "video", StandardCharsets.UTF_8);
            // Only _data is set; the rows carry no name or size.
            sdk.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", video.getPath());
        }
        // The agent may be called off the test thread, so deliveries are gathered in a
        // synchronized list.
        List<String> delivered = Collections.synchronizedList(new ArrayList<>());

        // With auto delivery on, each element goes to the agent's perform, which here records the
        // path and returns true.
        Category backup = sdk.backup(CategoryType.VIDEOS, true, new DefaultAgent() {
            @Override
            public boolean perform(Element element) {
                // getMediaPath gives the path relative to external storage, such as
                // "Movies/a.mp4", not the absolute file path.
                delivered.add(((MediaElement) element).getMediaPath());
                return true;
            }
        });
        Collections.sort(delivered);
        assertEquals(Arrays.asList("Movies/a.mp4", "Movies/b.mp4"), delivered);
        assertEquals(State.BACKED_UP, backup.getState());
        // No Movies folder appears under the backup root, so delivered videos are not also copied
        // into the backup.
        assertFalse(new File(sdk.root, "Movies").exists());
    }

    @Test
    public void mmsRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_SMS);
        for (String[] mms : new String[][]{{"1", "+331111", "137", "Photo"}, {"2", "+332222", "151", "Hi"}}) {
            // The first value of each row feeds both date and msg_box, so the two messages differ
            // in both.
            Uri uri = sdk.insert(Telephony.Mms.CONTENT_URI, "date", mms[0], "msg_box", mms[0], "read", 1, "m_type", 132, "m_cls", "personal",
                    "ct_t", "application/vnd.wap.multipart.related", "resp_st", null, "v", 18, "pri", 129);
            sdk.insert(uri.buildUpon().appendPath("addr").build(), "address", mms[1], "type", mms[2]);
            // The text part links to its message through mid, the id taken from the message's
            // insert URI, and has no file behind it since _data is null.
            sdk.insert(Uri.parse("content://mms/part"), "mid", uri.getLastPathSegment(), "ct", "text/plain", "text", mms[3], "_data", null);
        }

        Category backup = sdk.backup(CategoryType.MMS, false, null);
        assertEquals(2, backup.getCount());
        // For MMS the generated URI names a folder, and the JSON is mms.json inside it.
        String json = FileUtils.readFileToString(new File(sdk.file(backup), "mms.json"), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"address\":\"+332222\"") && json.contains("\"text\":\"Photo\""));

        // Messages, addresses and parts are all cleared so the restore has to rebuild all three
        // tables.
        sdk.clear(Telephony.Mms.CONTENT_URI, Uri.parse("content://mms/addr"), Uri.parse("content://mms/part"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sdk.activity.getPackageName());
        // The restore is given the JSON file itself, not the folder.
        sdk.restore(CategoryType.MMS, Uri.fromFile(new File(sdk.file(backup), "mms.json")));
        assertEquals(Arrays.asList("1", "2"), sdk.column(Telephony.Mms.CONTENT_URI, "msg_box"));
        assertEquals(Arrays.asList("+331111", "+332222"), sdk.column(Uri.parse("content://mms/addr"), "address"));
        assertEquals(Arrays.asList("Photo", "Hi"), sdk.column(Uri.parse("content://mms/part"), "text"));
    }

    @Test
    public void ringtonesRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ring = new File(Environment.getExternalStorageDirectory(), "Sounds/ring.ogg");
        File alarm = new File(Environment.getExternalStorageDirectory(), "Sounds/alarm.ogg");
        FileUtils.writeStringToFile(ring, "ring", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(alarm, "alarm!", StandardCharsets.UTF_8);
        // The two defaults point at file URIs of the sound files, and these are the two elements
        // the backup counts.
        RingtoneManager.setActualDefaultRingtoneUri(sdk.activity, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(ring));
        RingtoneManager.setActualDefaultRingtoneUri(sdk.activity, RingtoneManager.TYPE_ALARM, Uri.fromFile(alarm));

        Category backup = sdk.backup(CategoryType.RINGTONES, false, null);
        assertEquals(2, backup.getCount());
        // "ring" is 4 bytes and "alarm!" 6, so the size is 4 + 6 = 10.
        assertEquals(10, backup.getSize());
        // The saved alarm's name is prefixed with 4, the value of RingtoneManager.TYPE_ALARM, and
        // an underscore.
        assertTrue(FileUtils.readFileToString(sdk.file(backup), StandardCharsets.UTF_8).contains("\"file_name\":\"4_alarm.ogg\""));

        // Deleting the Sounds folder removes both originals, so the restore has to write the
        // sounds from the backup.
        FileUtils.deleteDirectory(ring.getParentFile());
        sdk.restore(CategoryType.RINGTONES, backup.getGeneratedUri());
        Uri restoredAlarm = RingtoneManager.getActualDefaultRingtoneUri(sdk.activity, RingtoneManager.TYPE_ALARM);
        // Restored sounds land in the public Ringtones directory under their names without the
        // type prefix and are registered in the audio media table, ring before alarm.
        assertEquals(Arrays.asList(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "ring.ogg").getPath(),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "alarm.ogg").getPath()),
                sdk.column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data"));
        // The default alarm now points at a media row, whose id ends the URI.
        assertEquals("2", restoredAlarm.getLastPathSegment());
    }

    @Test
    public void wallpaperRoundTrip() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(sdk.activity);
        // A 4 by 3 bitmap filled red; (3, 2), read after the restore, is its bottom-right pixel.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        wallpaperManager.setBitmap(red);

        Category backup = sdk.backup(CategoryType.WALLPAPER, false, null);
        assertEquals(1, backup.getCount());
        assertTrue(sdk.file(backup).length() > 0);

        // Clearing the wallpaper first means a red pixel after the restore can only come from the
        // backup.
        wallpaperManager.clear();
        sdk.restore(CategoryType.WALLPAPER, backup.getGeneratedUri());
        // Robolectric's shadow hands back the bitmap set for the system wallpaper.
        Bitmap restored = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.RED, restored.getPixel(3, 2));
    }
}
