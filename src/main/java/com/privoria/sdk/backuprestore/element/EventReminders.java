/*
 * Holds one calendar event, read from the calendar provider or from an ICS backup, with its
 * reminder offsets in minutes in a mutable list that the calendar factory fills after
 * construction. Equality and hash add start, end, all-day flag, title, description and location to
 * the Element's own. Time zone and reminders are left out, so two events that differ only in those
 * compare equal.
 */
package com.privoria.sdk.backuprestore.element;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A calendar event with its reminders (minutes before the start).
 */
public class EventReminders extends Element {
    private String title;
    private String description;
    private String location;
    private long start;
    private long end;
    private boolean allDay;
    private String timeZone;
    private List<Integer> reminders = new ArrayList<>();

    public EventReminders(String title, String description, String location, long start, long end, boolean allDay, String timeZone) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.start = start;
        this.end = end;
        this.allDay = allDay;
        this.timeZone = timeZone;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the live list rather than a copy; the calendar factory adds reminder minutes to it
     * directly after construction.
     */
    public List<Integer> getReminders() {
        return reminders;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        EventReminders event = (EventReminders) o;
        return start == event.start && end == event.end && allDay == event.allDay && Objects.equals(title, event.title)
                && Objects.equals(description, event.description) && Objects.equals(location, event.location);
    }

    @Override
    public int hashCode() {
        // Multiplying the Element hash by 31 before adding keeps the two parts apart, so the same
        // event fields under a different Element hash give a different value.
        return 31 * super.hashCode() + Objects.hash(title, description, location, start, end, allDay);
    }

    public static String decode(String value) {
        return value;
    }
}
