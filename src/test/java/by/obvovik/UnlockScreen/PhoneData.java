/*
 * A ContentProvider created once for each of the call log, SMS and calendar authorities, with
 * every instance reading the same in-memory SQLite database that install() builds and returns.
 * Queries map the URI's authority to a table and ignore its path. Writes, deletes, updates and
 * type lookups do nothing. Tests add rows with execSQL on db directly before starting the activity
 * that reads them.
 */
package by.obvovik.UnlockScreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/** The phone's call log, SMS inbox and calendar events: SQLite tables behind their authorities. */
public class PhoneData extends ContentProvider {

    /**
     * Static, so all three provider instances and the tests share one database. It is replaced by
     * each install().
     */
    static SQLiteDatabase db;

    static SQLiteDatabase install() {
        // A null path gives an in-memory database that disappears when it is closed.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER, name TEXT, numberlabel TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, read INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER)");
        for (String authority : new String[] { "call_log", "sms", "com.android.calendar" }) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneData.class).create(info);
        }
        return db;
    }

    static String table(Uri uri) {
        return uri.getAuthority().equals("com.android.calendar") ? "events" : uri.getAuthority();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The path is ignored, and the selection, arguments and sort order pass straight through
        // without grouping.
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
