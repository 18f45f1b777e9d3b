/*
 * Keeps a user_info table in its own SQLite file, each row holding a relationship type, four
 * birth-year strings and a selection flag, and maps rows to UserInfo objects. open() and close()
 * count users of one static connection: the first open builds the helper, opens the database and
 * runs the create-if-missing statement, and the last close shuts it. Every query and write goes
 * through that static connection, so open() must come before any of them. Writes run inside
 * transactions and report success as a boolean.
 */
package handa.health.corona.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class UserDataBase {
    private static SQLiteDatabase mDB;
    private static DatabaseHelper mDBHelper;
    private Context mCtx = null;
    /**
     * Counts open() calls not yet matched by close(); only the step from 0 to 1 opens and only the
     * step back to 0 closes.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static final String _TABLENAME = "user_info";
    /**
     * All columns except id are not null; id is assigned by autoincrement and is the key used by
     * update and deleteRow.
     */
    public static final String _CREATE =
            "create table if not exists " + _TABLENAME + "("
                    + "id integer primary key autoincrement, "
                    + "relation_ship_type integer not null , "
                    + "birth_year1 text not null , "
                    + "birth_year2 text not null , "
                    + "birth_year3 text not null , "
                    + "birth_year4 text not null , "
                    + "is_select integer not null"
                    + ");";

    public static final String FIELD_1 = "relation_ship_type";
    public static final String FIELD_2 = "birth_year1";
    public static final String FIELD_3 = "birth_year2";
    public static final String FIELD_4 = "birth_year3";
    public static final String FIELD_5 = "birth_year4";
    public static final String FIELD_6 = "is_select";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "corona_data.db";

    private static UserDataBase instance = null;

    /**
     * The first context passed is kept for the life of the instance; later contexts are ignored.
     */
    public static synchronized UserDataBase getInstance(Context ctx) {
        if (instance == null) {
            instance = new UserDataBase(ctx);
        }

        return instance;
    }

    public UserDataBase(Context context) {
        mCtx = context;
    }

    /**
     * Calling onCreate directly runs the create-if-not-exists statement on each first open, so the
     * table comes back after dropTable without touching existing rows.
     */
    public synchronized UserDataBase open() throws SQLException {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
            mDB = mDBHelper.getWritableDatabase();
            mDBHelper.onCreate(mDB);
        }

        return this;
    }

    public synchronized void close() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDB.close();
        }
    }

    /**
     * Values are bound, not concatenated. String.valueOf turns a null birth year into the text
     * "null", so the not null constraint still passes.
     */
    public boolean insert(int nRelationShip, String birthYear1, String birthYear2, String birthYear3, String birthYear4, boolean isSelector) {
        mDB.beginTransaction();

        boolean bReturn = false;

        try {
            int nSelector = isSelector ? 1 : 0;

            String query = "insert into " + _TABLENAME + "(" +
                    FIELD_1 + "," +
                    FIELD_2 + "," +
                    FIELD_3 + "," +
                    FIELD_4 + "," +
                    FIELD_5 + "," +
                    FIELD_6 + ")" +
                    " values(?,?,?,?,?,?)";

            mDB.execSQL(query, new Object[]{nRelationShip,
                    String.valueOf(birthYear1),
                    String.valueOf(birthYear2),
                    String.valueOf(birthYear3),
                    String.valueOf(birthYear4),
                    nSelector});

            mDB.setTransactionSuccessful();
            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }

        return bReturn;
    }

    public boolean update(int nIdx, int nRelationShip, String birthYear1, String birthYear2, String birthYear3, String birthYear4, boolean isSelector) {
        mDB.beginTransaction();
        boolean bReturn = false;
        try {
            int nSelector = isSelector ? 1 : 0;
            // Only the id is concatenated into the SQL; returns true even when no row has that id.
            String query = "update " + _TABLENAME +
                    " set " + FIELD_1 + "=?" +
                    "," + FIELD_2 + "=?" +
                    "," + FIELD_3 + "=?" +
                    "," + FIELD_4 + "=?" +
                    "," + FIELD_5 + "=?" +
                    "," + FIELD_6 + "=?" +
                    " where id=" + nIdx;

            mDB.execSQL(query, new Object[]{nRelationShip,
                    String.valueOf(birthYear1),
                    String.valueOf(birthYear2),
                    String.valueOf(birthYear3),
                    String.valueOf(birthYear4),
                    nSelector});

            mDB.setTransactionSuccessful();
            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }

        return bReturn;
    }

    /**
     * Returns true whenever the statement runs, including when no row matched.
     */
    public boolean deleteRow(int nIdx) {
        mDB.beginTransaction();
        try {
            String query = "delete from user_info where id = " + nIdx;
            mDB.execSQL(query);

            mDB.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    public int getLastIndex() {
        // On an empty table MAX still yields one row holding NULL, which is skipped so the
        // result stays -1.
        Cursor cursor = mDB.rawQuery("select MAX(id) from user_info", null);

        if (cursor != null && cursor.getCount() > 0) {
            int nReturnVal = -1;
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) nReturnVal = cursor.getInt(0);
            }
            cursor.close();

            return nReturnVal;
        } else {
            if (cursor != null) cursor.close();

            return -1;
        }
    }

    /**
     * Returns null for an empty table, whereas loadAllData returns an empty list.
     */
    public ArrayList<UserInfo> loadDatas() {
        Cursor cursor = mDB.rawQuery("select * from user_info", null);

        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<UserInfo> rtValList = new ArrayList<>();

            while (cursor.moveToNext()) {
                UserInfo nUserInfo = new UserInfo();
                nUserInfo.nDBIndex = cursor.getInt(0);
                nUserInfo.nRelationShip = cursor.getInt(1);
                String birthYear1 = cursor.getString(2);
                String birthYear2 = cursor.getString(3);
                String birthYear3 = cursor.getString(4);
                String birthYear4 = cursor.getString(5);
                nUserInfo.setStrBirthYear1(birthYear1);
                nUserInfo.setStrBirthYear2(birthYear2);
                nUserInfo.setStrBirthYear3(birthYear3);
                nUserInfo.setStrBirthYear4(birthYear4);
                // Only a stored 1 maps to true; any other value, including 2, reads as false.
                nUserInfo.isSelector = cursor.getInt(6) == 1;

                nUserInfo.setSelector(nUserInfo.isSelector);
                nUserInfo.setnRelationShip(nUserInfo.nRelationShip);
                rtValList.add(nUserInfo);
            }
            cursor.close();

            return rtValList;
        } else {
            if (cursor != null) cursor.close();

            return null;
        }
    }

    public ArrayList<UserInfo> loadAllData() {
        Cursor cursor = mDB.rawQuery("select * from user_info", null);
        ArrayList<UserInfo> rtValList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UserInfo nUserInfo = new UserInfo();
                nUserInfo.nDBIndex = cursor.getInt(0);
                nUserInfo.nRelationShip = cursor.getInt(1);
                String birthYear1 = cursor.getString(2);
                String birthYear2 = cursor.getString(3);
                String birthYear3 = cursor.getString(4);
                String birthYear4 = cursor.getString(5);
                nUserInfo.setStrBirthYear1(birthYear1);
                nUserInfo.setStrBirthYear2(birthYear2);
                nUserInfo.setStrBirthYear3(birthYear3);
                nUserInfo.setStrBirthYear4(birthYear4);
                nUserInfo.isSelector = cursor.getInt(6) == 1;

                nUserInfo.setSelector(nUserInfo.isSelector);
                nUserInfo.setnRelationShip(nUserInfo.nRelationShip);
                rtValList.add(nUserInfo);
            }
        }
        if (cursor != null) cursor.close();

        return rtValList;
    }

    /**
     * Reads the whole table just to count rows; true also when the cursor is null.
     */
    public boolean isDBEmpty() {
        Cursor cursor = mDB.rawQuery("select * from " + _TABLENAME, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            if (cursor != null) cursor.close();
            return true;
        }
    }

    /**
     * The table is recreated only when open() next takes the counter from 0 to 1.
     */
    public void dropTable() {
        mDB.execSQL("DROP TABLE IF EXISTS " + _TABLENAME);
    }

    // String -> Date 변환 메소드
    public static Date stringToDate(String strDate) {
        Date returnData = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            returnData = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    // Date -> String 변환 메소드
    public static String dateToString(Date nDate) {
        String returnData = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
            returnData = dateFormat.format(nDate);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Because the create statement uses if not exists, an upgrade keeps the existing table
            // and rows as they are.
            onCreate(db);
        }
    }
}
