/*
 * Installs in-memory content providers for the contacts, the SIM address book and the call log, so
 * app code that reads through the ContentResolver sees a device's data. install must run first in
 * each test: it registers Phones, Sim and Calls under their authorities, sets the SIM state on the
 * shadow TelephonyManager and empties ContactUtil's static contact list. Tests then seed rows
 * through phones.add, sim.add or logCall. Phones and Calls share Db, which passes query and insert
 * straight to one SQLite table, while Sim keeps its rows in a list. close releases the two
 * databases afterwards.
 */
package com.telronex.dalink.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.telronex.dalink.contacts.util.ContactUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's contacts, SIM book and call log as a device's providers serve them: the contacts
 * provider and call log answer projection, selection and order; the SIM provider (content://icc/adn)
 * answers its own columns name, number, emails, _id whatever the projection.
 */
public final class DeviceProviders {

    /**
     * Static so a test can seed rows after install; each install replaces it with a new provider
     * whose table starts empty.
     */
    public static Phones phones;
    public static Sim sim;
    /**
     * Private, so calls are only added through logCall, which goes through the resolver.
     */
    private static Calls calls;

    /** A fresh device: empty providers, SIM in the given state, the app process just started. */
    public static void install(int simState) throws Exception {
        // setupContentProvider builds the provider and runs onCreate, so the table exists before
        // the app's first query.
        phones = Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        sim = Robolectric.setupContentProvider(Sim.class, "icc");
        calls = Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(simState);
        // ContactUtil keeps the contacts it read for the life of the process; a new process starts empty.
        Field cache = ContactUtil.class.getDeclaredField("mContacts");
        // setAccessible is needed because the field is not public, and set(null, ...) works only
        // because mContacts is static.
        cache.setAccessible(true);
        cache.set(null, new ArrayList<>());
    }

    /** Powers the device off. */
    public static void close() {
        // Sim has no database, so only the two SQLite-backed providers are closed; phones and
        // calls are null until install has run.
        phones.db.close();
        calls.db.close();
    }

    /** A call the phone logs, as the telephony stack writes it. */
    public static void logCall(String number, String name, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        // Going through the resolver rather than the table makes Db.insert run, which fires
        // notifyChange on the call log URI so observers see the new call.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /**
     * Base for the SQLite-backed providers: each subclass opens db in onCreate and names its table
     * in table(). query passes projection, selection, args and order through unchanged with no
     * grouping, so the app's SQL fragments must use this table's column names.
     */
    public abstract static class Db extends ContentProvider {
        SQLiteDatabase db;

        abstract String table();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns -1 when the row is rejected, and the returned URI then
            // ends in "/-1" rather than the call throwing.
            long id = db.insert(table(), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** ContactsContract's phone rows (data/phones). */
    public static class Phones extends Db {
        @Override
        public boolean onCreate() {
            // A null path gives a database that lives only in memory and is gone once closed.
            db = SQLiteDatabase.create(null);
            // The columns match the ContactsContract constants that add uses: Phone.DISPLAY_NAME
            // is display_name, Phone.NUMBER is data1 and SORT_KEY_PRIMARY is sort_key. contact_id
            // and photo_id stay null for rows added here.
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, photo_id INTEGER,"
                    + " display_name TEXT, data1 TEXT, sort_key TEXT)");
            return true;
        }

        @Override
        String table() {
            return "phones";
        }

        /**
         * Writes straight to the table instead of through insert, so no change notification fires;
         * rows must be seeded before the app queries.
         */
        public void add(String name, String number, String sortKey) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            v.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey);
            db.insert("phones", null, v);
        }
    }

    /** CallLog.Calls. */
    public static class Calls extends Db {
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns match CallLog.Calls: NUMBER is number, DATE is date, TYPE is type and
            // CACHED_NAME is name. duration stays null for rows written by logCall.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, name TEXT)");
            return true;
        }

        @Override
        String table() {
            return "calls";
        }
    }

    /** The SIM's address book (IccProvider). */
    public static class Sim extends Db {
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        String table() {
            // Sim never reaches Db.query, because it overrides query and has no database.
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed, and projection, selection, args and order are all ignored, so
            // every query returns every row in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[] {"name", "number", "emails", "_id"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        public void add(String name, String number) {
            // emails is always null, and _id counts up from 1 in insertion order, so the second
            // add gets _id 2.
            rows.add(new Object[] {name, number, null, rows.size() + 1});
        }
    }
}
