/*
 * Keeps calendars, events and reminders in an in-memory SQLite database made in onCreate, so the
 * data lasts only as long as the provider instance. The first path segment of each URI picks the
 * table, and query and insert go straight to that table. delete and update change nothing and
 * report 0 rows.
 */
package com.ixvolio.mallsdk.example

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/** The system calendar's provider, which Robolectric lacks: one SQLite table per path. */
class CalendarProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives a database held only in memory.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, " +
                "calendar_displayName, ownerAccount, visible, sync_events, calendar_color, " +
                "calendar_access_level, calendar_timezone)")
        // deleted defaults to 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation, " +
                "dtstart INTEGER, dtend INTEGER, rrule, duration, eventTimezone, hasAlarm, deleted INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)")
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments[0]

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query(table(uri), projection, selection, args, null, null, sort)

    /**
     * The new row id is appended to the URI: .../events with id 3 gives .../events/3.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
