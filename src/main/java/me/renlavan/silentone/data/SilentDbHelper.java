/*
 * Persists Silent entries in a single SQLite table through static methods. Each method builds its
 * own short-lived helper, opens the database and closes it before returning, so no connection is
 * shared. The insert and update paths that take a Silent write the row, read it back through
 * getSilent and pass the result to WeekScheduleUtils.setSchedule. Readers turn each day column
 * into a boolean by comparing it with Constants.DB_TRUE. Any version upgrade drops the table and
 * builds it again, which throws away every stored row.
 */
package me.renlavan.silentone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import me.renlavan.silentone.model.Silent;
import me.renlavan.silentone.util.WeekScheduleUtils;

public class SilentDbHelper extends SQLiteOpenHelper {

    /**
     * Private, so only the static methods below create instances, and each of them makes a new one
     * for every call.
     */
    private SilentDbHelper(@Nullable Context context) {
        super(context, NAME_DATABASE, null, VERSION_DATABASE);
    }

    private static final String NAME_DATABASE = "silent";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that deletes every stored
     * entry.
     */
    private static final int VERSION_DATABASE = 11;

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The boolean day flags are
     * bound as 1 or 0, which is why a true flag reads back as equal to Constants.DB_TRUE.
     */
    public static long insertSilent(final Context context, String mode, String name, long startTime, long endTime, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        SQLiteDatabase db = new SilentDbHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // put fields to values
        cv.put(SilentContract.SilentEntry.COLUMN_DESCRIPTION, name);
        cv.put(SilentContract.SilentEntry.COLUMN_START_TIME, startTime);
        cv.put(SilentContract.SilentEntry.COLUMN_END_TIME, endTime);
        cv.put(SilentContract.SilentEntry.COLUMN_MODE, mode);

        cv.put(SilentContract.SilentEntry.COLUMN_MON, mon);
        cv.put(SilentContract.SilentEntry.COLUMN_TUE, tue);
        cv.put(SilentContract.SilentEntry.COLUMN_WED, wed);
        cv.put(SilentContract.SilentEntry.COLUMN_THU, thu);
        cv.put(SilentContract.SilentEntry.COLUMN_FRI, fri);
        cv.put(SilentContract.SilentEntry.COLUMN_SAT, sat);
        cv.put(SilentContract.SilentEntry.COLUMN_SUN, sun);
        // insert row
        long id = db.insert(SilentContract.SilentEntry.TABLE_SILENT, null, cv);
        db.close();

        return id;
    }

    /**
     * After the insert, the row is read back by its new id so that setSchedule receives the stored
     * values, including the generated id. The id is cast to int for that lookup.
     */
    public static long insertSilent(final Context context, Silent silent) {
      long id =   insertSilent(
                context,
                silent.getMode(),
                silent.getNameSilence(),
                silent.getStartTime(),
                silent.getEndTime(),
                silent.isMon(),
                silent.isTue(),
                silent.isWed(),
                silent.isThu(),
                silent.isFri(),
                silent.isSat(),
                silent.isSun()
        );

        //REGISTER SILENCE
        new WeekScheduleUtils().setSchedule(context, SilentDbHelper.getSilent(context, (int) id), true);
        return id;
    }

    /**
     * Int variant: each day flag is stored exactly as given, so only 1 will later read as true.
     * Returns the number of rows changed, which is 0 when no row has this id. The float id goes
     * into the WHERE clause as its string form, wrapped in quotes.
     */
    public static long updateSilentEntry(final Context context, String mode, String name, long startTime, long endTime, int mon, int tue, int wed, int thu, int fri, int sat, int sun, float id) {
        SQLiteDatabase db = new SilentDbHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // put
        cv.put(SilentContract.SilentEntry.COLUMN_DESCRIPTION, name);
        cv.put(SilentContract.SilentEntry.COLUMN_START_TIME, startTime);
        cv.put(SilentContract.SilentEntry.COLUMN_END_TIME, endTime);
        cv.put(SilentContract.SilentEntry.COLUMN_MODE, mode);

        cv.put(SilentContract.SilentEntry.COLUMN_MON, mon);
        cv.put(SilentContract.SilentEntry.COLUMN_TUE, tue);
        cv.put(SilentContract.SilentEntry.COLUMN_WED, wed);
        cv.put(SilentContract.SilentEntry.COLUMN_THU, thu);
        cv.put(SilentContract.SilentEntry.COLUMN_FRI, fri);
        cv.put(SilentContract.SilentEntry.COLUMN_SAT, sat);
        cv.put(SilentContract.SilentEntry.COLUMN_SUN, sun);

        long result = db.update(SilentContract.SilentEntry.TABLE_SILENT, cv, " " + SilentContract.SilentEntry._ID + " = '" + id + "'", null);

        db.close();
        cv.clear();

        return result;
    }

    /**
     * Boolean variant of the method above, with the same update and return value; updateSilent
     * calls this one.
     */
    public static long updateSilentEntry(final Context context, String mode, String name, long startTime, long endTime, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun, float id) {
        SQLiteDatabase db = new SilentDbHelper(context).getWritableDatabase();

        ContentValues cv = new ContentValues();
        // put
        cv.put(SilentContract.SilentEntry.COLUMN_DESCRIPTION, name);
        cv.put(SilentContract.SilentEntry.COLUMN_START_TIME, startTime);
        cv.put(SilentContract.SilentEntry.COLUMN_END_TIME, endTime);
        cv.put(SilentContract.SilentEntry.COLUMN_MODE, mode);

        cv.put(SilentContract.SilentEntry.COLUMN_MON, mon);
        cv.put(SilentContract.SilentEntry.COLUMN_TUE, tue);
        cv.put(SilentContract.SilentEntry.COLUMN_WED, wed);
        cv.put(SilentContract.SilentEntry.COLUMN_THU, thu);
        cv.put(SilentContract.SilentEntry.COLUMN_FRI, fri);
        cv.put(SilentContract.SilentEntry.COLUMN_SAT, sat);
        cv.put(SilentContract.SilentEntry.COLUMN_SUN, sun);

        long result = db.update(SilentContract.SilentEntry.TABLE_SILENT, cv, " " + SilentContract.SilentEntry._ID + " = '" + id + "'", null);
        db.close();
        cv.clear();

        return result;
    }

    /**
     * Writes the entry and then refreshes its schedule from the stored row. The count of updated
     * rows is not checked.
     */
    public static void updateSilent(Context context, Silent silent) {
        updateSilentEntry(
                context,
                silent.getMode(),
                silent.getNameSilence(),
                silent.getStartTime(),
                silent.getEndTime(),
                silent.isMon(),
                silent.isTue(),
                silent.isWed(),
                silent.isThu(),
                silent.isFri(),
                silent.isSat(),
                silent.isSun(),
                silent.getId()
        );


        // Needs a non-null mode, because otherwise equals throws NullPointerException. Entries
        // whose mode is ACTION_VOLUME_UP are saved but are not passed on to setSchedule.
        if (silent.getMode().equals(Constants.ACTION_VOLUME_UP)) {
            return;
        }

        new WeekScheduleUtils().setSchedule(context, getSilent(context, (int) silent.getId()), true);

    }

    /**
     * Deletes only the row. Unlike the insert and update paths, it makes no WeekScheduleUtils
     * call.
     */
    public static void removeSilent(final Context context, long id) {

        SQLiteDatabase db = new SilentDbHelper(context).getWritableDatabase();

        db.delete(SilentContract.SilentEntry.TABLE_SILENT, SilentContract.SilentEntry._ID + " = " + id, null);

        db.close();
    }


    /**
     * Loads every row into a new Silent. No ordering is requested, and an empty table gives an
     * empty list.
     */
    public static ArrayList<Silent> getAllSilents(final Context context) {
        SQLiteDatabase db = new SilentDbHelper(context).getReadableDatabase();
        Cursor cursor = db.query(SilentContract.SilentEntry.TABLE_SILENT, null, null, null, null, null, null );

        ArrayList<Silent> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String description = cursor.getString(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_DESCRIPTION));
            long startTime  = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_START_TIME));
            long endTime  = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_END_TIME));

            String mode = cursor.getString(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_MODE));

            int mon = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_MON));
            int tue = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_TUE));
            int wed = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_WED));
            int thu = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_THU));
            int fri = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_FRI));
            int sat = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_SAT));
            int sun = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_SUN));

            long id = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry._ID));

            // Each day column becomes true only when it equals DB_TRUE, so a stored 1 reads as
            // true and a stored 0 as false.
            Silent silent = new Silent(
                    id,
                    description,
                    startTime,
                    endTime,
                    mode,
                    mon == Constants.DB_TRUE,
                    tue == Constants.DB_TRUE,
                    wed == Constants.DB_TRUE,
                    thu == Constants.DB_TRUE,
                    fri == Constants.DB_TRUE,
                    sat == Constants.DB_TRUE,
                    sun == Constants.DB_TRUE

            );

            list.add(silent);
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Looks up one entry by primary key and returns null when no row matches. Because _ID is
     * unique, ordering by start time has no effect on the result.
     */
    public static Silent getSilent(final Context context, int id) {
        SQLiteDatabase db = new SilentDbHelper(context).getReadableDatabase();
        Cursor cursor = db.query(SilentContract.SilentEntry.TABLE_SILENT, null, " " + SilentContract.SilentEntry._ID + " = " + id, null, null, null, SilentContract.SilentEntry.COLUMN_START_TIME);

        // On an empty result this move simply fails; the count check below returns before any
        // column is read.
        cursor.moveToNext();

        //check if exists
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        long _id = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry._ID));

        String description = cursor.getString(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_DESCRIPTION));
        long startTime  = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_START_TIME));
        long endTime  = cursor.getLong(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_END_TIME));

        String mode = cursor.getString(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_MODE));

        int mon = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_MON));
        int tue = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_TUE));
        int wed = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_WED));
        int thu = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_THU));
        int fri = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_FRI));
        int sat = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_SAT));
        int sun = cursor.getInt(cursor.getColumnIndex(SilentContract.SilentEntry.COLUMN_SUN));

        cursor.close();
        db.close();

        return new Silent(
                _id,
                description,
                startTime,
                endTime,
                mode,
                mon == Constants.DB_TRUE,
                tue == Constants.DB_TRUE,
                wed == Constants.DB_TRUE,
                thu == Constants.DB_TRUE,
                fri == Constants.DB_TRUE,
                sat == Constants.DB_TRUE,
                sun == Constants.DB_TRUE
        );
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times are declared LONG, which SQLite's naming rules give numeric affinity. Mode and the
        // seven day columns may be null, but description and both times may not.
        final String SQL_CREATE_SILENT_TABLE =

                "CREATE TABLE " + SilentContract.SilentEntry.TABLE_SILENT +
                        " (" +

                        SilentContract.SilentEntry._ID                  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

                        SilentContract.SilentEntry.COLUMN_DESCRIPTION   + " TEXT NOT NULL, " +
                        SilentContract.SilentEntry.COLUMN_START_TIME    + " LONG NOT NULL," +
                        SilentContract.SilentEntry.COLUMN_END_TIME      + " LONG NOT NULL, " +
                        SilentContract.SilentEntry.COLUMN_MODE          + " TEXT, " +

                        SilentContract.SilentEntry.COLUMN_MON           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_TUE           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_WED           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_THU           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_FRI           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_SAT           + " INTEGER, " +
                        SilentContract.SilentEntry.COLUMN_SUN           + " INTEGER " +
                        " " +
                ");";
        db.execSQL(SQL_CREATE_SILENT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs on any upgrade, whatever oldVersion is, so entries saved under an earlier
        // schema are deleted and not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + SilentContract.SilentEntry.TABLE_SILENT);
        onCreate(db);
    }


}
