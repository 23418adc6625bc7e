/*
 * Stores the app's local data in one SQLite database: favourite sections, a login record keyed by
 * eGuide, and push notifications tagged with an eGuide slug. The open-helper lifecycle creates all
 * three tables on a fresh install, adds the missing pieces step by step when an older version is
 * opened, and rebuilds everything from scratch on a downgrade. Notifications are written and read
 * through the helper methods, and each call opens and closes the database itself.
 */
package com.dorlezo.medicapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlezo.medicapp.models.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class MedicAppSQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "medicapp.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, so each new version
     * needs a matching step there.
     */
    private static final int DATABASE_VERSION = 4;

    public static final String TABLE_NOTIFICATIONS = "push_notifications";
    public static final String COLUMN_TIMESTAMP = "time";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_EGUIDE_SLUG = "eguide_slug";

    public static final String FAVOURITES_TABLE_NAME = "favourite_sections";
    public static final String COLUMN_SECTION_NAME = "section_name";
    public static final String COLUMN_SECTION_ID = "section_id";
    public static final String COLUMN_ISASSET = "is_asset";
    public static final String COLUMN_SECTION_SLUG = "supplier_slug";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_COLOR = "color";

    private static final String DROP_TABLE_FAVOURITES = "DROP TABLE IF EXISTS " + FAVOURITES_TABLE_NAME;
    private static final String DROP_TABLE_NOTIFICATIONS = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS + ";";

    /**
     * The section id is the primary key, so a second row with an id already stored is rejected.
     */
    private static final String CREATE_TABLE_FAVOURITES = "CREATE TABLE " + FAVOURITES_TABLE_NAME + " (" +
            COLUMN_SECTION_NAME + " VARCHAR, " +
            COLUMN_SECTION_ID + " INT PRIMARY KEY, " +
            COLUMN_ISASSET + " INT, " +
            COLUMN_SECTION_SLUG + " VARCHAR, " +
            COLUMN_CONTENT + " VARCHAR, " +
            COLUMN_COLOR + " VARCHAR " +
            ");";

    /**
     * Column order matters: getNotifications selects all columns and reads message from index 0
     * and time from index 1.
     */
    private static final String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + " (" +
            COLUMN_MESSAGE + " VARCHAR," +
            COLUMN_TIMESTAMP+ " long," +
            COLUMN_EGUIDE_SLUG + " VARCHAR);";

    protected static final String LOGIN_TABLE = "logged_in_eguide";
    public static final String COLUMN_LOGGED_IN_EGUIDE = "logged_in_eguide";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_INSTITUTION_NAME = "institution_name";

    private static final String CREATE_LOGIN_TABLE = "CREATE TABLE " + LOGIN_TABLE + " (" +
            COLUMN_LOGGED_IN_EGUIDE + " VARCHAR PRIMARY KEY, " +
            COLUMN_USERNAME + " VARCHAR, " +
            COLUMN_INSTITUTION_NAME + " VARCHAR, " +
            COLUMN_PASSWORD + " VARCHAR " +
            ");";

    private static final String LOGIN_TABLE_DROP = "DROP TABLE IF EXISTS " + LOGIN_TABLE;

    public MedicAppSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_FAVOURITES);
        sqLiteDatabase.execSQL(CREATE_LOGIN_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each step runs only when the upgrade crosses its version. An upgrade from 1 to 4 runs
        // all three blocks in order, while an upgrade from 3 to 4 only creates the notifications
        // table.
        if (oldVersion < 2 && newVersion >= 2) {
            String alterStmt = "ALTER TABLE " + FAVOURITES_TABLE_NAME + " ADD " + COLUMN_ISASSET + " INT";
            sqLiteDatabase.execSQL(alterStmt);
        }
        if (oldVersion < 3 && newVersion >= 3) {
            sqLiteDatabase.execSQL(CREATE_LOGIN_TABLE);
        }
        if (oldVersion < 4 && newVersion >= 4) {
            sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATIONS);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping all three tables and recreating them discards every stored favourite, login and
        // notification, and leaves an empty schema at the current version.
        sqLiteDatabase.execSQL(DROP_TABLE_FAVOURITES);
        sqLiteDatabase.execSQL(LOGIN_TABLE_DROP);
        sqLiteDatabase.execSQL(DROP_TABLE_NOTIFICATIONS);

        onCreate(sqLiteDatabase);
    }

    /**
     * Stamps the notification with the current wall-clock time in milliseconds.
     */
    public void addNotification(String message, String eguideSlug) {
        addNotification(message, eguideSlug, System.currentTimeMillis());
    }
    public void addNotification(String message, String eguideSlug, long timestamp) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE, message);
        values.put(COLUMN_TIMESTAMP, timestamp);
        values.put(COLUMN_EGUIDE_SLUG, eguideSlug);
        database.insert(TABLE_NOTIFICATIONS, null, values);

        // Closing here means the next call gets a freshly opened database, and callers hold no
        // handle of their own.
        database.close();
    }

    public List<PushNotification> getNotifications(String eguideSlug) {
        SQLiteDatabase database = getReadableDatabase();
        // Filters by exact slug and sorts by time in descending order, so the newest notification
        // comes first.
        Cursor cursor = database.query(TABLE_NOTIFICATIONS, null, COLUMN_EGUIDE_SLUG + " = ?", new String[] {eguideSlug}, null, null, COLUMN_TIMESTAMP + " DESC");

        List<PushNotification> notifications = new ArrayList<>(cursor.getCount());

        // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // These positional reads depend on the column order in CREATE_TABLE_NOTIFICATIONS; the
            // slug column is not read.
            String message = cursor.getString(0);
            long time = cursor.getLong(1);

            PushNotification notification = new PushNotification(message, time);
            notifications.add(notification);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();

        return notifications;
    }
}
