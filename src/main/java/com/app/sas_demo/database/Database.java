/*
 * Keeps attendance and break records in one local SQLite table, employee_attendance, whose
 * database file is first copied from a file of the same name in the app's assets. createDatabase
 * has to run before the other methods, because open() would otherwise create an empty database
 * with no such table. Each data method calls open(), runs one insert, update, delete or query on
 * the shared sqLiteDatabase handle, and calls close() before returning on the normal path, so the
 * handle is only usable inside a single call. Records go in as AtendanceSynchBean objects through
 * insertAttendance and insertBreak. They are changed in place by updateAttendance and updateBreak,
 * matched on user id and date, and come back as beans from getAllAttendance and getOneRecord.
 */
package com.app.sas_demo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.app.sas_demo.model.AtendanceSynchBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database {
    /**
     * Context used to open the database, read the assets and show toasts; it is held for the
     * lifetime of this object.
     */
    Context activity;
    /**
     * Shared handle that open() and createDatabase replace on each call; close() calls close on it
     * directly, so calling close() before any open() throws a NullPointerException.
     */
    SQLiteDatabase sqLiteDatabase;
    /**
     * checkDatabase and copyDatabaseTable build the file path from DB_PATH, while open() passes
     * only DB_NAME to the Context. The constructor sets DB_PATH to the Context's databases folder,
     * so both name the same file.
     */
    String DB_PATH = "data/data/com.app.sas_demo/databases/";
    /**
     * The same name is used for the asset to copy and for the database file, so the asset must
     * carry exactly this name.
     */
    String DB_NAME = "smart_attendance_db3.sqlite";

    public Database(Context activity) {
        this.activity = activity;
        // getDatabasePath gives the database file, and getParent gives its folder without a
        // trailing slash, so one is added here because later code appends DB_NAME directly, as in
        // ".../databases" + "/" + "smart_attendance_db3.sqlite".
        DB_PATH = activity.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * On first run this copies the bundled asset database into place. Any failure is only printed,
     * so callers get no signal that the copy did not happen; the next run tries the copy again.
     */
    public void createDatabase() {

        // Starts false so that if checkDatabase throws, the copy is still attempted.
        boolean dbExist = false;
        try {
            dbExist = checkDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!dbExist) {
            try {
                //Open bydefault database, it create empty database in system
                sqLiteDatabase = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                // openOrCreateDatabase creates the databases folder and an empty file; closing it
                // here means no open connection holds the file while its bytes are replaced.
                sqLiteDatabase.close();
                // This overwrites the empty file with the asset. If the copy throws, the file is
                // deleted, so a later run sees it missing and copies again.
                copyDatabaseTable();
            } catch (Exception e) {
                e.printStackTrace();
                activity.deleteDatabase(DB_NAME);
            }

        }
    }

    /**
     * Streams the asset over the file at DB_PATH + DB_NAME, replacing what openOrCreateDatabase
     * wrote; an IOException goes up to createDatabase, which then deletes the file.
     */
    private void copyDatabaseTable() throws IOException {
        //Open your local sqlite as the input stream
        InputStream myInput = activity.getAssets().open(DB_NAME);
        // Path to the just created empty database
        String outFileName = DB_PATH + DB_NAME;
        //Open the empty database as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, and the loop stops on any count not above zero; a
        // 2500-byte asset is written as 1024, 1024 and 452 bytes, and then -1 ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Existence is tested by actually opening the file read-only into a local handle, leaving the
     * shared field untouched; a missing or unreadable file makes openDatabase throw, so the handle
     * stays null and the result is false. NO_LOCALIZED_COLLATORS opens the file without the locale
     * collator setup.
     */
    private boolean checkDatabase() {
        String myPath = DB_PATH + DB_NAME;
        SQLiteDatabase sqLiteDatabase_check = null;
        try {
            sqLiteDatabase_check = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }
        if (sqLiteDatabase_check != null) {
            sqLiteDatabase_check.close();
        }
        // True only when the open succeeded; that handle has already been closed above.
        return sqLiteDatabase_check != null;
    }



    /**
     * Creates an empty database if the file is absent, so calling this without createDatabase
     * leaves a database lacking employee_attendance, and later queries fail with an
     * SQLiteException.
     */
    public void open() {
        //Open bydefault database, it create empty database in system
        sqLiteDatabase = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }


    public void close() {
        sqLiteDatabase.close();
    }


    /**
     * Writes 21 bean fields into one new row; _id, day_ended and day_ended_note are not set here,
     * so the table's own values for them apply. Returns the new row id, or -1.
     */
    public long insertAttendance(AtendanceSynchBean attendenceBean) {

        long rowInserted = -1;
        try {
            open();

            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", attendenceBean.user_id);
            contentValues.put("dateof", attendenceBean.dateof);
            contentValues.put("time_in", attendenceBean.time_in);
            contentValues.put("time_out", attendenceBean.time_out);
            contentValues.put("type", attendenceBean.type);
            contentValues.put("location", attendenceBean.location);
            contentValues.put("user_ip", attendenceBean.user_ip);
            contentValues.put("device", attendenceBean.device);
            contentValues.put("imei", attendenceBean.imei);
            contentValues.put("created_time", attendenceBean.created_time);
            contentValues.put("updated_time", attendenceBean.updated_time);
            contentValues.put("user_agent", attendenceBean.user_agent);
            contentValues.put("check_in_image", attendenceBean.check_in_image);
            contentValues.put("check_out_image", attendenceBean.check_out_image);
            contentValues.put("is_uploaded", attendenceBean.is_uploaded);
            contentValues.put("is_on_break", attendenceBean.is_on_break);
            contentValues.put("time_diff", attendenceBean.time_diff);
            contentValues.put("location_checkin", attendenceBean.location_checkin);
            contentValues.put("location_checkout", attendenceBean.location_checkout);
            contentValues.put("break_type", attendenceBean.break_type);
            contentValues.put("break_msg", attendenceBean.break_msg);

            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so a constraint failure reaches the caller as -1 with no toast.
            rowInserted = sqLiteDatabase.insert("employee_attendance", null, contentValues);

            close();
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; in that case rowInserted stays -1 and a short toast
            // is shown on the held Context.
            Toast.makeText(activity, "Database exception", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        System.out.println("-- Record inserted rowId : " + rowInserted);
        return rowInserted;
    }


    /**
     * An empty is_uploaded string returns every row; any other value is bound as text and compared
     * with the is_uploaded column, so "0" returns rows with is_uploaded 0. A null argument throws
     * at isEmpty, and a query with no rows returns null, not an empty list.
     */
    public ArrayList<AtendanceSynchBean> getAllAttendance(String is_uploaded) {

        open();

        String query;
        String[] args;

        ArrayList<AtendanceSynchBean> attendenceBeanArrayList = new ArrayList<>();

        if(is_uploaded.isEmpty()) {
            query = "select * from employee_attendance";
            args = null;
        } else {
            query = "select * from employee_attendance WHERE is_uploaded = ?";
            args = new String[]{is_uploaded};
        }


        System.out.println("--query in getAllAttendance : " + query);
        // Passing the value as a bound argument keeps it out of the SQL text, so no quoting is
        // needed.
        Cursor cursor = sqLiteDatabase.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String dateof = cursor.getString(cursor.getColumnIndex("dateof"));
                String time_in = cursor.getString(cursor.getColumnIndex("time_in"));
                String time_out = cursor.getString(cursor.getColumnIndex("time_out"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                String user_ip = cursor.getString(cursor.getColumnIndex("user_ip"));
                String device = cursor.getString(cursor.getColumnIndex("device"));
                String imei = cursor.getString(cursor.getColumnIndex("imei"));
                String created_time = cursor.getString(cursor.getColumnIndex("created_time"));
                String updated_time = cursor.getString(cursor.getColumnIndex("updated_time"));
                String user_agent = cursor.getString(cursor.getColumnIndex("user_agent"));
                String check_in_image = cursor.getString(cursor.getColumnIndex("check_in_image"));
                String check_out_image = cursor.getString(cursor.getColumnIndex("check_out_image"));
                int is_uploaded_res = cursor.getInt(cursor.getColumnIndex("is_uploaded"));
                int is_on_break = cursor.getInt(cursor.getColumnIndex("is_on_break"));
                String time_diff = cursor.getString(cursor.getColumnIndex("time_diff"));
                String location_checkin = cursor.getString(cursor.getColumnIndex("location_checkin"));
                String location_checkout = cursor.getString(cursor.getColumnIndex("location_checkout"));
                String break_type = cursor.getString(cursor.getColumnIndex("break_type"));
                String break_msg = cursor.getString(cursor.getColumnIndex("break_msg"));

                // getColumnIndex returns -1 for a column that is not in the result, and reading
                // index -1 throws, so the table must have day_ended and day_ended_note even though
                // the insert methods never fill them.
                String day_ended = cursor.getString(cursor.getColumnIndex("day_ended"));
                String day_ended_note = cursor.getString(cursor.getColumnIndex("day_ended_note"));

                // The constructor takes _id before user_id, the reverse of the order read above.
                AtendanceSynchBean attendenceBean = new AtendanceSynchBean(_id, user_id, dateof, time_in, time_out, type, location, user_ip, device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image, is_uploaded_res, is_on_break, time_diff, location_checkin, location_checkout, break_type, break_msg, day_ended, day_ended_note);
                attendenceBeanArrayList.add(attendenceBean);

            } while (cursor.moveToNext());
            cursor.close();
            close();
            return attendenceBeanArrayList;
        }
        cursor.close();
        close();
        // Reached only when moveToFirst found no row, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * True when at least one row matches all three values; only moveToFirst is tested and no
     * column is read, so duplicates also give true. The type comes from the caller, so the same
     * check works for any type value.
     */
    public boolean isAlreadyCheckinWithUserId(String user_id, String dateof, String type) {

        open();

        String query = "SELECT * FROM employee_attendance Where user_id = ? AND dateof = ? AND type = ?";
        System.out.println("-- query in isAlreadyCheckinWithUserId: " + query);
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{user_id, dateof, type});
        if (cursor.moveToFirst()) {
            //Already checkin
            cursor.close();
            close();
            return true;
        }
        //No checkin
        cursor.close();
        close();
        return false;
    }


    /**
     * The same match as isAlreadyCheckinWithUserId plus time_out IS NOT NULL, so it only turns
     * true after an update has written a time_out. Its log line reuses the check-in method's
     * label.
     */
    public boolean isAlreadyCheckOutWithUserId(String user_id, String dateof, String type) {

        open();

        String query = "SELECT * FROM employee_attendance Where user_id = ? AND dateof = ? AND type = ? AND time_out IS NOT NULL";
        System.out.println("-- query in isAlreadyCheckinWithUserId: " + query);
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{user_id, dateof, type});
        if (cursor.moveToFirst()) {
            //Already checkout
            cursor.close();
            close();
            return true;
        }
        //No checkout
        cursor.close();
        close();
        return false;
    }

    /**
     * Removes every row, uploaded or not, and leaves the empty table in place.
     */
    public void deleteAttendance() {

        open();

        String query = "delete from employee_attendance";
        sqLiteDatabase.execSQL(query);

        close();
    }

    /**
     * Writes checkout data onto every row for this user and date whose type is 'checking';
     * is_on_break is left as it was. If no row matches, update returns 0 and nothing else happens.
     */
    public void updateAttendance(String time_out, String check_out_image, String user_id, String dateof, int is_uploaded, String time_diff, String location_checkout, String day_ended, String day_ended_note) {

        open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time_out", time_out);
        contentValues.put("check_out_image", check_out_image);
        contentValues.put("is_uploaded", is_uploaded);
        contentValues.put("time_diff", time_diff);
        contentValues.put("location_checkout", location_checkout);
        contentValues.put("day_ended", day_ended);
        contentValues.put("day_ended_note", day_ended_note);
        // The type is a literal in the SQL, so only two values are bound, and it must equal the
        // type stored by the insert for the row to be found.
        String WHERE_CLAUSE = "user_id=? AND dateof=? AND type='checking'";

        try {
            // Failures are only printed, and the row count is only logged, so callers cannot tell
            // whether any row changed.
            int updateRows = sqLiteDatabase.update("employee_attendance", contentValues, WHERE_CLAUSE, new String[]{user_id, dateof});
            System.out.println("-- rows updated: " + updateRows);
        } catch (Exception e) {
            e.printStackTrace();
        }

        close();
    }


    /**
     * Uses the same column mapping as insertAttendance; a row counts as a break only through the
     * bean's type and is_on_break values, which updateBreak later matches as 'break' and 1.
     */
    public long insertBreak(AtendanceSynchBean attendenceBean) {

        long rowInserted = -1;
        try {
            open();

            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", attendenceBean.user_id);
            contentValues.put("dateof", attendenceBean.dateof);
            contentValues.put("time_in", attendenceBean.time_in);
            contentValues.put("time_out", attendenceBean.time_out);
            contentValues.put("type", attendenceBean.type);
            contentValues.put("location", attendenceBean.location);
            contentValues.put("user_ip", attendenceBean.user_ip);
            contentValues.put("device", attendenceBean.device);
            contentValues.put("imei", attendenceBean.imei);
            contentValues.put("created_time", attendenceBean.created_time);
            contentValues.put("updated_time", attendenceBean.updated_time);
            contentValues.put("user_agent", attendenceBean.user_agent);
            contentValues.put("check_in_image", attendenceBean.check_in_image);
            contentValues.put("check_out_image", attendenceBean.check_out_image);
            contentValues.put("is_uploaded", attendenceBean.is_uploaded);
            contentValues.put("is_on_break", attendenceBean.is_on_break);
            contentValues.put("time_diff", attendenceBean.time_diff);
            contentValues.put("location_checkin", attendenceBean.location_checkin);
            contentValues.put("location_checkout", attendenceBean.location_checkout);
            contentValues.put("break_type", attendenceBean.break_type);
            contentValues.put("break_msg", attendenceBean.break_msg);

            rowInserted = sqLiteDatabase.insert("employee_attendance", null, contentValues);

            close();
        } catch (SQLiteException e) {
            Toast.makeText(activity, "Database exception", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        System.out.println("-- Record inserted rowId : " + rowInserted);
        return rowInserted;
    }


    /**
     * Ends the open break for this user and date, setting is_on_break to 0 so the row no longer
     * matches the WHERE clause. For example, a row inserted with type "break" and is_on_break 1 is
     * updated once, and a second call updates 0 rows until another break is inserted.
     */
    public void updateBreak(String time_out, String check_out_image, String user_id, String dateof, int is_uploaded, String time_diff, String location_checkout) {

        open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time_out", time_out);
        contentValues.put("check_out_image", check_out_image);
        contentValues.put("is_on_break", 0);
        contentValues.put("is_uploaded", is_uploaded);
        contentValues.put("time_diff", time_diff);
        contentValues.put("location_checkout", location_checkout);
        String WHERE_CLAUSE = "user_id=? AND dateof=? AND type='break' AND is_on_break='1'";

        try {
            int updateRows = sqLiteDatabase.update("employee_attendance", contentValues, WHERE_CLAUSE, new String[]{user_id, dateof});
            System.out.println("-- rows updated: " + updateRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     * There is no WHERE clause, so every row gets is_uploaded 1, including rows inserted after the
     * caller last read the pending ones with getAllAttendance.
     */
    public void markAllUploaded() {

        open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_uploaded", 1);

        try {
            int updateRows = sqLiteDatabase.update("employee_attendance", contentValues, null, null);
            System.out.println("-- rows updated: " + updateRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }


    /**
     * Looks up one row by _id, given as a string and bound as text; only the first row of the
     * result is read, and null is returned when no row has that id.
     */
    public AtendanceSynchBean getOneRecord(String attendence_id) {


        open();

        AtendanceSynchBean attendenceBean = null;

        String query = "select * from employee_attendance WHERE _id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{attendence_id});
        if (cursor.moveToFirst()) {

            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            String dateof = cursor.getString(cursor.getColumnIndex("dateof"));
            String time_in = cursor.getString(cursor.getColumnIndex("time_in"));
            String time_out = cursor.getString(cursor.getColumnIndex("time_out"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String user_ip = cursor.getString(cursor.getColumnIndex("user_ip"));
            String device = cursor.getString(cursor.getColumnIndex("device"));
            String imei = cursor.getString(cursor.getColumnIndex("imei"));
            String created_time = cursor.getString(cursor.getColumnIndex("created_time"));
            String updated_time = cursor.getString(cursor.getColumnIndex("updated_time"));
            String user_agent = cursor.getString(cursor.getColumnIndex("user_agent"));
            String check_in_image = cursor.getString(cursor.getColumnIndex("check_in_image"));
            String check_out_image = cursor.getString(cursor.getColumnIndex("check_out_image"));
            int is_uploaded_res = cursor.getInt(cursor.getColumnIndex("is_uploaded"));
            int is_on_break = cursor.getInt(cursor.getColumnIndex("is_on_break"));
            String time_diff = cursor.getString(cursor.getColumnIndex("time_diff"));
            String location_checkin = cursor.getString(cursor.getColumnIndex("location_checkin"));
            String location_checkout = cursor.getString(cursor.getColumnIndex("location_checkout"));
            String break_type = cursor.getString(cursor.getColumnIndex("break_type"));
            String break_msg = cursor.getString(cursor.getColumnIndex("break_msg"));
            String day_ended = cursor.getString(cursor.getColumnIndex("day_ended"));
            String day_ended_note = cursor.getString(cursor.getColumnIndex("day_ended_note"));

            attendenceBean = new AtendanceSynchBean(_id, user_id, dateof, time_in, time_out, type, location, user_ip, device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image, is_uploaded_res, is_on_break, time_diff, location_checkin, location_checkout, break_type, break_msg, day_ended, day_ended_note);
        }
        cursor.close();
        close();
        return attendenceBean;
    }
}
