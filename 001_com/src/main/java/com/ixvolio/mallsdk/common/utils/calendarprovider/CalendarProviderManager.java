/*
 * Writes events with one alert reminder into a single local calendar that belongs to the SDK, and
 * checks for an identical event across the device's calendars. addCalendarEvent first gets the
 * calendar id from obtainCalendarAccountId. That method looks the calendar up by account name and
 * local account type, and creates it as a sync adapter only when the lookup finds nothing. The
 * event row is inserted next, and the id parsed from its Uri links the reminder row. All work goes
 * through the context's ContentResolver and nothing is kept between calls, so every add repeats
 * the lookup.
 */
package com.ixvolio.mallsdk.common.utils.calendarprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Events in the system calendar (CalendarContract), kept in this SDK's own local calendar. Needs READ_CALENDAR
 * and WRITE_CALENDAR.
 */
public class CalendarProviderManager {

    private static final String CALENDAR_NAME = "mallsdk";
    /**
     * The lookup matches this account name with the local type, so a different value here finds
     * nothing and a second calendar is created.
     */
    private static final String CALENDAR_ACCOUNT_NAME = "mallsdk";
    private static final String CALENDAR_DISPLAY_NAME = "Mall reminders";

    /** Adds the event and its reminder. 0 when added, -1 without a calendar, -2 / -3 when the event / reminder failed. */
    public static int addCalendarEvent(Context context, CalendarEvent calendarEvent) {
        // A negative id means neither the lookup nor the creation produced a calendar row, so no
        // event is written.
        long calendarId = obtainCalendarAccountId(context);
        if (calendarId < 0) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, calendarEvent.getTitle());
        event.put(CalendarContract.Events.DESCRIPTION, calendarEvent.getDescription());
        event.put(CalendarContract.Events.EVENT_LOCATION, calendarEvent.getEventLocation());
        event.put(CalendarContract.Events.DTSTART, calendarEvent.getStart());
        // TextUtils.isEmpty treats null and an empty string alike, so both give a single event
        // with a fixed end.
        if (TextUtils.isEmpty(calendarEvent.getRRule())) {
            event.put(CalendarContract.Events.DTEND, calendarEvent.getEnd());
        } else {
            // A repeating event has a duration instead of an end.
            event.put(CalendarContract.Events.RRULE, calendarEvent.getRRule());
            // The length is end minus start in whole seconds, and the part below a second is
            // dropped: start 1000000 and end 4600500 give 3600500 ms, which becomes "P3600S".
            event.put(CalendarContract.Events.DURATION, "P" + (calendarEvent.getEnd() - calendarEvent.getStart()) / 1000 + "S");
        }
        // Uses the device's current zone ID at the moment the event is added.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The reminder is inserted only after this event is stored, so a -3 result leaves the
        // event in the calendar without a reminder row.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return -2;
        }
        ContentValues reminder = new ContentValues();
        // parseId reads the trailing numeric segment of the returned Uri, which is the new event's
        // row id.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // The lead in minutes before DTSTART; for example, 15 raises the alert a quarter hour
        // before the start.
        reminder.put(CalendarContract.Reminders.MINUTES, calendarEvent.getAdvanceTime());
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            return -3;
        }
        return 0;
    }

    /** Whether any calendar has an event with this start, end and title. */
    public static boolean isEventAlreadyExist(Context context, long begin, long end, String title) {
        // The match is exact on millisecond start and end, skips rows flagged deleted, and is not
        // limited to this SDK's calendar.
        String selection = CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.DTEND + " = ? AND "
                + CalendarContract.Events.DELETED + " = ? AND ";
        String[] args;
        // SQL "=" never matches NULL, so a null title needs its own IS NULL clause and one fewer
        // argument.
        if (title == null) {
            selection += CalendarContract.Events.TITLE + " IS NULL";
            args = new String[]{String.valueOf(begin), String.valueOf(end), "0"};
        } else {
            selection += CalendarContract.Events.TITLE + " = ?";
            args = new String[]{String.valueOf(begin), String.valueOf(end), "0", title};
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, selection, args, null);
        if (cursor == null) {
            return false;
        }
        try {
            // Only the row count is needed, and the cursor is closed on every path, including when
            // getCount throws.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** This SDK's local calendar, created on first use; -1 when there is none. */
    private static long obtainCalendarAccountId(Context context) {
        // The lookup runs first so repeated adds reuse one calendar; only a miss creates one.
        long id = checkCalendarAccount(context);
        return id >= 0 ? id : createCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDAR_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Takes the id of the first matching row; if several match, the first returned wins.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static long createCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFE91E63);
        // Owner access on the new calendar lets this app write events into it.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may create a calendar; a local account's calendar is created as its own.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        // The provider answers a refused insert with a null Uri, which becomes -1 here, and
        // addCalendarEvent reports that as having no calendar.
        Uri result = context.getContentResolver().insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
