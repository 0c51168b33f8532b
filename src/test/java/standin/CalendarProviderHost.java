package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in: the device's calendar provider (content://com.android.calendar), which StandInRunner
 * gives every run. Its calendars, events, reminders and attendees tables (the columns the app reads
 * and writes, the Exchange sync id columns sync_data2 and iCalGUID among them) live in an in-memory
 * SQLite database for the test; selections, arguments and sort orders are applied in SQL as given,
 * ids assigned (or taken from the values), and every write notifies the table's URI, as the
 * device's provider tells its observers. There is the device's own local calendar, and one calendar
 * for each calendar account on the device (an Exchange or Google account added to AccountManager),
 * as that account's sync makes it (and drops it, with its events, when the account goes). A caller
 * marked as a sync adapter (caller_is_syncadapter=true) writes as the account's sync does; another
 * caller's event writes are marked dirty, waiting for the sync. Deleting an event deletes its
 * reminders and attendees.
 */
public class CalendarProviderHost extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders", "attendees");
    /** The account types whose sync keeps a calendar on the device. */
    private static final List<String> CALENDAR_ACCOUNTS = Arrays.asList("com.android.exchange",
            "com.google.android.gm.exchange", "com.samsung.android.exchange", "com.htc.android.mail.eas", "com.google");

    private SQLiteDatabase db;

    /** The calendar provider of this run. */
    public static void register() {
        Robolectric.setupContentProvider(CalendarProviderHost.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, ownerAccount TEXT, calendar_access_level INTEGER,"
                + " calendar_timezone TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, eventStatus INTEGER, dtstart INTEGER, dtend INTEGER,"
                + " duration TEXT, eventTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exdate TEXT,"
                + " originalInstanceTime INTEGER, organizer TEXT, hasAlarm INTEGER DEFAULT 0,"
                + " hasAttendeeData INTEGER DEFAULT 0, _sync_id TEXT, sync_data2 TEXT, iCalGUID TEXT,"
                + " dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER,"
                + " attendeeType INTEGER)");
        db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id;"
                + " DELETE FROM attendees WHERE event_id = old._id; END");
        ContentValues local = calendar("本机", CalendarContract.ACCOUNT_TYPE_LOCAL);
        db.insert("calendars", null, local);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        accounts();
        try (Cursor rows = db.query(table, projection, where(uri, selection), args(uri, args), null, null, sortOrder)) {
            MatrixCursor copy = MediaStoreHost.copy(rows);
            copy.setNotificationUri(getContext().getContentResolver(), uri);
            return copy;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null || values == null) {
            return null;
        }
        accounts();
        ContentValues row = new ContentValues(values);
        if (table.equals("events") && !syncAdapter(uri)) {
            row.put("dirty", 1);
        }
        long id = db.insertOrThrow(table, null, row);
        if (table.equals("reminders") || table.equals("attendees")) {
            db.execSQL("UPDATE events SET " + (table.equals("reminders") ? "hasAlarm" : "hasAttendeeData")
                    + " = 1 WHERE _id = ?", new Object[]{row.getAsLong("event_id")});
        }
        changed(table);
        return ContentUris.withAppendedId(Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + table), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        if (table == null || values == null) {
            return 0;
        }
        accounts();
        ContentValues row = new ContentValues(values);
        if (table.equals("events") && !syncAdapter(uri)) {
            row.put("dirty", 1);
        }
        int count = db.update(table, row, where(uri, selection), args(uri, args));
        changed(table);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        accounts();
        int count = db.delete(table, where(uri, selection), args(uri, args));
        changed(table);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The table the URI names (…/events, …/events/ID), or null. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        boolean known = path.size() == 1 || path.size() == 2 && path.get(1).matches("\\d+");
        return known && TABLES.contains(path.get(0)) ? path.get(0) : null;
    }

    /** The selection, with an item URI's id first. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return "_id = ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        return MediaStoreHost.withItem(uri.getLastPathSegment(), args);
    }

    private static boolean syncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false);
    }

    /** The calendars as the device's accounts have them now: one per calendar account, none for an account gone. */
    private void accounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (Account account : AccountManager.get(getContext()).getAccounts()) {
            if (CALENDAR_ACCOUNTS.contains(account.type)) {
                accounts.add(account);
            }
        }
        List<String> gone = new ArrayList<String>();
        try (Cursor c = db.query("calendars", new String[]{"_id", "account_name", "account_type"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!accounts.remove(new Account(c.getString(1), c.getString(2)))
                        && !CalendarContract.ACCOUNT_TYPE_LOCAL.equals(c.getString(2))) {
                    gone.add(c.getString(0));
                }
            }
        }
        for (String id : gone) {
            db.delete("events", "calendar_id = ?", new String[]{id});
            db.delete("calendars", "_id = ?", new String[]{id});
        }
        for (Account account : accounts) {
            db.insert("calendars", null, calendar(account.name, account.type));
        }
    }

    private static ContentValues calendar(String name, String type) {
        ContentValues c = new ContentValues();
        c.put("account_name", name);
        c.put("account_type", type);
        c.put("name", name);
        c.put("calendar_displayName", name);
        c.put("ownerAccount", name);
        c.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        c.put("calendar_timezone", java.util.TimeZone.getDefault().getID());
        return c;
    }

    /** Tells the table's observers of a write. */
    private void changed(String table) {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + table), null);
    }
}
