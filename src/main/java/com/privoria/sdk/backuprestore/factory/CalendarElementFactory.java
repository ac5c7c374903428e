/*
 * Backs up calendar events by reading them and their reminders from the calendar provider and
 * writing them as one iCalendar text, with a VALARM for each reminder. A restore parses that text
 * line by line back into events and inserts each into the provider with its reminders. Times are
 * written and parsed in UTC so the stored milliseconds come back unchanged. The event's time zone
 * is not written and is replaced by the device's default on reading. Events that come from the
 * file get ids equal to their position, not provider ids.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.EventReminders;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Events of the calendar provider with their reminders, kept as one iCalendar (ICS) file.
 */
public class CalendarElementFactory extends FileElementFactory {
    /**
     * Pattern of a timed DTSTART or DTEND; the trailing Z is a quoted literal, so it matches the
     * real offset only because format() sets UTC.
     */
    private static final String DATE_TIME = "yyyyMMdd'T'HHmmss'Z'";
    /**
     * Pattern of an all-day date, with no time part.
     */
    private static final String DATE = "yyyyMMdd";
    private static CalendarElementFactory instance;

    private CalendarElementFactory() {
        super(0.02, 0.05);
    }

    public static synchronized CalendarElementFactory getInstance() {
        if (instance == null) {
            instance = new CalendarElementFactory();
        }
        return instance;
    }

    public CategoryQuery queryCategoryWithSelections(Context context, String selection, String[] args) throws ElementFactoryException {
        CategoryQuery categoryQuery = new CategoryQuery();
        // The count is the size of a full read, so counting costs one events query plus one
        // reminders query per event.
        categoryQuery.count = createElementsFromSystemWithSelections(context, selection, args).size();
        return categoryQuery;
    }

    public List<Element> createElementsFromSystemWithSelections(Context context, String selection, String[] args) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        // A null cursor is treated as no events; any runtime error, such as a missing column from
        // getColumnIndexOrThrow, becomes an ElementFactoryException.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                EventReminders event = new EventReminders(
                        cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTEND)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Events.ALL_DAY)) == 1,
                        cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_TIMEZONE)));
                // The id must be set before the reminders query, which selects rows by this event
                // id.
                event.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID)));
                try (Cursor reminders = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null,
                        CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(event.getId())}, null)) {
                    while (reminders != null && reminders.moveToNext()) {
                        event.getReminders().add(reminders.getInt(reminders.getColumnIndexOrThrow(CalendarContract.Reminders.MINUTES)));
                    }
                }
                elements.add(event);
            }
        } catch (RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        return elements;
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        return filterCriteria != null ? queryCriteria(context, filterCriteria) : queryCategoryWithSelections(context, null, null);
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) throws ElementFactoryException {
        // The criteria are not used; FileElementFactory.createElementsAndSaveInFile calls this
        // only when there are no criteria.
        return createElementsFromSystemWithSelections(context, null, null);
    }

    @Override
    public void saveInFile(List<Element> elements, Context context, File file, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        // Lines end in CRLF as iCalendar requires; the UID is the element id, which differs
        // between events read from the provider and events read from a file.
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//backuprestore//EN\r\n");
        for (Element element : elements) {
            EventReminders event = (EventReminders) element;
            ics.append("BEGIN:VEVENT\r\nUID:").append(event.getId()).append("\r\n");
            ics.append(dateLine("DTSTART", event.getStart(), event.isAllDay())).append(dateLine("DTEND", event.getEnd(), event.isAllDay()));
            ics.append(textLine("SUMMARY", event.getTitle())).append(textLine("DESCRIPTION", event.getDescription())).append(textLine("LOCATION", event.getLocation()));
            for (Integer minutes : event.getReminders()) {
                // Each reminder becomes a display alarm offset before the start, e.g. 15 minutes
                // gives TRIGGER:-PT15M.
                ics.append("BEGIN:VALARM\r\nACTION:DISPLAY\r\nTRIGGER:-PT").append(minutes).append("M\r\nEND:VALARM\r\n");
            }
            ics.append("END:VEVENT\r\n");
        }
        ics.append("END:VCALENDAR\r\n");
        try {
            // The whole calendar is built in memory and written in one call, so elements are
            // marked saved only after the file exists.
            FileUtils.writeStringToFile(file, ics.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ElementFactoryException(e);
        }
        onElementsSaved(elements, eventListener, paused, lock, resumeCondition);
    }

    private static String dateLine(String name, long millis, boolean allDay) {
        // All-day events keep only the UTC date, with a VALUE=DATE parameter, as in
        // DTSTART;VALUE=DATE:yyyyMMdd; timed ones get date and time in UTC, as in
        // DTSTART:yyyyMMddTHHmmssZ.
        return allDay ? name + ";VALUE=DATE:" + format(DATE).format(millis) + "\r\n" : name + ":" + format(DATE_TIME).format(millis) + "\r\n";
    }

    private static String textLine(String name, String text) {
        // A null field yields no line at all; backslashes are doubled first so the ones added for
        // semicolons, commas and newlines aren't doubled again, e.g. a,b becomes a\,b.
        return text == null ? "" : name + ":" + text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n") + "\r\n";
    }

    private static SimpleDateFormat format(String pattern) {
        // A fresh formatter is made per call because SimpleDateFormat keeps state between uses;
        // Locale.ROOT keeps the digits ASCII and UTC matches the Z written in DATE_TIME.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        try {
            // Folded lines, a CRLF followed by a space, are joined first; then the text is split
            // on LF with an optional CR before it.
            String[] lines = FileUtils.readFileToString(file, StandardCharsets.UTF_8).replace("\r\n ", "").split("\r?\n");
            String title = null, description = null, location = null;
            long start = 0, end = 0;
            boolean allDay = false;
            List<Integer> reminders = new ArrayList<>();
            for (String line : lines) {
                // The property name is the text before the first colon with any parameters after a
                // semicolon cut off, e.g. DTSTART;VALUE=DATE:... gives DTSTART; a line with no
                // colon gives an empty name and its whole text as value.
                String name = line.substring(0, Math.max(0, line.indexOf(':'))).split(";")[0];
                String value = line.substring(line.indexOf(':') + 1);
                // Each VEVENT starts from cleared fields so values of the previous event don't
                // carry over.
                if (line.equals("BEGIN:VEVENT")) {
                    title = description = location = null;
                    start = end = 0;
                    allDay = false;
                    reminders = new ArrayList<>();
                } else if (name.equals("DTSTART") || name.equals("DTEND")) {
                    // The all-day flag is taken from each DTSTART and DTEND line, so the last of
                    // these in the event decides it.
                    allDay = line.contains("VALUE=DATE:");
                    long millis = format(allDay ? DATE : DATE_TIME).parse(value).getTime();
                    if (name.equals("DTSTART")) {
                        start = millis;
                    } else {
                        end = millis;
                    }
                } else if (name.equals("SUMMARY")) {
                    title = unescape(value);
                } else if (name.equals("DESCRIPTION")) {
                    description = unescape(value);
                } else if (name.equals("LOCATION")) {
                    location = unescape(value);
                } else if (name.equals("TRIGGER")) {
                    // Keeps only the digits of the trigger, e.g. -PT15M gives 15; a trigger with
                    // no digits throws NumberFormatException, which is wrapped below.
                    reminders.add(Integer.parseInt(value.replaceAll("\\D", "")));
                } else if (line.equals("END:VEVENT")) {
                    // The event's zone is not in the file, so the device's current default is
                    // used; the id is the event's index in this file, starting at 0.
                    EventReminders event = new EventReminders(title, description, location, start, end, allDay, TimeZone.getDefault().getID());
                    event.setId(elements.size());
                    event.getReminders().addAll(reminders);
                    elements.add(event);
                }
            }
        } catch (IOException | ParseException | RuntimeException e) {
            throw new ElementFactoryException(e);
        }
        // Filtering is applied only after the whole file has been parsed.
        return filterCriteria != null ? filterElements(elements, filterCriteria) : elements;
    }

    private static String unescape(String text) {
        // Reverses the escapes written by textLine.
        return text.replace("\\n", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
    }

    /**
     * Adds the event to the first calendar of the phone, or to a local calendar made for it.
     */
    @Override
    protected boolean insert(Context context, Element element) {
        EventReminders event = (EventReminders) element;
        ContentValues values = new ContentValues();
        // The calendar id is looked up again for every event, and the first lookup may create a
        // calendar when none exists.
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(context));
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.DTSTART, event.getStart());
        values.put(CalendarContract.Events.DTEND, event.getEnd());
        values.put(CalendarContract.Events.ALL_DAY, event.isAllDay() ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone());
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        // When the provider refuses the event, no reminders are tried.
        if (uri == null) {
            return false;
        }
        for (Integer minutes : event.getReminders()) {
            ContentValues reminder = new ContentValues();
            // The new event's id is the last segment of the returned URI.
            reminder.put(CalendarContract.Reminders.EVENT_ID, uri.getLastPathSegment());
            reminder.put(CalendarContract.Reminders.MINUTES, minutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // Reminder insert results are not checked: once the event exists the method returns
            // true.
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        return true;
    }

    private static long getCalendarId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
            // Uses the first calendar the provider returns, whatever account it belongs to.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, context.getPackageName());
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, context.getPackageName());
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, context.getPackageName());
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, context.getPackageName());
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        // Creating a calendar needs the sync-adapter flag and the account in the URI; the new
        // calendar is a local one named after this app's package, so later events find it through
        // the query above.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, context.getPackageName())
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        return Long.parseLong(context.getContentResolver().insert(uri, values).getLastPathSegment());
    }
}
