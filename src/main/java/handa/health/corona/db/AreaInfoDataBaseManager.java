/*
 * Serves region rows from an SQLite file that copyDB copies out of the app assets, and turns them
 * into AreaInfoData lists. createDB copies the file only when it is missing, updateDB and resetDB
 * always overwrite it, and each reports ResultType.OK or ERROR to the caller's Handler. The list
 * queries read columns by position and most sort by to_position, which the update methods can
 * rewrite along with the selector flag. insertAreaInfo stores the sine and cosine of each row's
 * lat and lng so that getAreaInfo can rank rows by closeness to a point inside one SQL query.
 */
package handa.health.corona.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import handa.health.corona.MyApplication;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.type.ResultType;
import handa.health.corona.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AreaInfoDataBaseManager extends SQLiteOpenHelper {

    public static final String _TABLENAME = "corona_area";

    /**
     * The cursor readers below take columns by position rather than by these names, so renaming a
     * constant changes the SQL that uses it but not what the readers pick up.
     */
    public static final String FIELD_1 = "idx";
    public static final String FIELD_2 = "area1";
    public static final String FIELD_3 = "area2";
    public static final String FIELD_4 = "code";
    public static final String FIELD_5 = "selector";
    public static final String FIELD_6 = "to_position";
    public static final String FIELD_7 = "total_area";
    public static final String FIELD_8 = "area3";
    public static final String FIELD_9 = "lat"; // 위도
    public static final String FIELD_10 = "lng"; // 경도

    /**
     * Per-row trig columns written by updateTrigColumns and combined by buildDistanceQuery into
     * the closeness value that getAreaInfo sorts on.
     */
    public static final String SIN_LATITUDE = "sin_latitude";
    public static final String COS_LATITUDE = "cos_latitude";
    public static final String SIN_LONGITUDE = "sin_longitude";
    public static final String COS_LONGITUDE = "cos_longitude";

    /**
     * Passed to SQLiteOpenHelper; onUpgrade is empty, so raising this number migrates nothing.
     */
    public static final int DB_VERSION = 1;
    public static final int DB_LUNAR_VERSION = 1;

    private static AreaInfoDataBaseManager instance = null;

    /**
     * Lazily builds the shared helper on the application context; the check is not synchronized.
     */
    public static AreaInfoDataBaseManager getInstance() {
        if (instance == null) {
            instance = new AreaInfoDataBaseManager(MyApplication.getApplication(), "corona_area_total.db", null, DB_VERSION);
        }

        return instance;
    }

    private Context context = null;

    /**
     * Assigning instance here means a helper built directly becomes the one getInstance hands out
     * afterwards.
     */
    public AreaInfoDataBaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        instance = this;
    }

    /**
     * Returns every row ordered by to_position; an empty table gives an empty list, while any
     * Throwable outside the inner try gives null.
     */
    public ArrayList<AreaInfoData> loadAllData() {
        try {
            ArrayList<AreaInfoData> rtValList = new ArrayList<>();

            String strQuery = "SELECT * FROM " + _TABLENAME + " ORDER BY to_position";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(strQuery, null);

            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        AreaInfoData nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));
                        // Kept in its own try so that a row whose columns 8 and 9 cannot be read
                        // as doubles is still added, just without coordinates.
                        try {
                            nAreaInfoData.setLat(cursor.getDouble(8));
                            nAreaInfoData.setLng(cursor.getDouble(9));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        rtValList.add(nAreaInfoData);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return rtValList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only rows whose selector equals 1 or 0; on failure it returns the rows collected so
     * far instead of null.
     */
    public ArrayList<AreaInfoData> loadAllData(boolean isSelector) {
        ArrayList<AreaInfoData> rtValList = new ArrayList<>();

        try {
            String strQuery = "SELECT * FROM " + _TABLENAME + " WHERE " + FIELD_5 + "=" + "'" + (isSelector ? "1" : "0") + "'" + " ORDER BY to_position";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(strQuery, null);

            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        AreaInfoData nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));
                        rtValList.add(nAreaInfoData);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return rtValList;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return rtValList;
    }

    /**
     * 현재 위치와 각 지역 간 거리 비교용 SQL 식을 만든다 (값이 클수록 가까움)
     */
    private String buildDistanceQuery(double latitude, double longitude) {
        // The SQL it builds is cos(lat1)*cos(lat2)*(cos lng2*cos lng1 + sin lng2*sin lng1) + sin
        // lat1*sin lat2, which equals cos(lat1)cos(lat2)cos(Δlng) + sin lat1 sin lat2, the cosine
        // of the angle between the two points. Same point: cos²(lat)*1 + sin²(lat) = 1, the
        // maximum; antipodal points give -1.
        double fixedSinLatitude = Math.sin(deg2rad(latitude));
        double fixedCosLatitude = Math.cos(deg2rad(latitude));
        double fixedSinLongitude = Math.sin(deg2rad(longitude));

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("(");
        stringBuilder.append(fixedCosLatitude).append("*").append(COS_LATITUDE).append("*").append("(");
        stringBuilder.append(COS_LONGITUDE+"*");
        stringBuilder.append(Math.cos(deg2rad(longitude))).append("+").append(SIN_LONGITUDE+"*");
        stringBuilder.append(fixedSinLongitude);
        stringBuilder.append(")");
        stringBuilder.append("+").append(fixedSinLatitude).append("*").append(SIN_LATITUDE);
        stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * Fills the four trig columns of every row from its lat and lng; getAreaInfo ranks on those
     * columns, so rows not written here keep whatever values they already hold. Always returns
     * true because updateTrigColumns swallows its own errors. Example: lat 90 gives sin 1 and cos
     * close to 0.
     */
    public boolean insertAreaInfo() {
        ArrayList<AreaInfoData> mAreaInfoListData = loadAllData();

        for (int i = 0; i < mAreaInfoListData.size(); i++) {
            AreaInfoData nAreaInfoData = mAreaInfoListData.get(i);
            // This copy only carries the computed trig values into the call below; nothing else
            // reads it.
            AreaInfoData myAreaInfoData = new AreaInfoData();
            myAreaInfoData.setIdx(nAreaInfoData.getIdx());
            myAreaInfoData.setArea1(nAreaInfoData.getArea1());
            myAreaInfoData.setArea2(nAreaInfoData.getArea2());
            myAreaInfoData.setArea3(nAreaInfoData.getArea3());
            myAreaInfoData.setCode(nAreaInfoData.getCode());
            myAreaInfoData.setSelector(nAreaInfoData.getSelector());
            myAreaInfoData.setTo_position(nAreaInfoData.getTo_position());
            try {
                myAreaInfoData.setLat(nAreaInfoData.getLat());
                myAreaInfoData.setLng(nAreaInfoData.getLng());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            myAreaInfoData.setCos_latitude(Math.cos(deg2rad(nAreaInfoData.getLat())));
            myAreaInfoData.setSin_latitude(Math.sin(deg2rad(nAreaInfoData.getLat())));
            myAreaInfoData.setCos_longitude(Math.cos(deg2rad(nAreaInfoData.getLng())));
            myAreaInfoData.setSin_longitude(Math.sin(deg2rad(nAreaInfoData.getLng())));

            // Only idx and the four trig values are used by updateTrigColumns; the other
            // arguments are not written.
            updateTrigColumns(nAreaInfoData.getIdx(), nAreaInfoData.getArea1(), nAreaInfoData.getArea2(), nAreaInfoData.getArea3(), nAreaInfoData.getCode(), nAreaInfoData.getSelector(),
                    nAreaInfoData.getTo_position(), nAreaInfoData.getTotal_area(), nAreaInfoData.getLat(), nAreaInfoData.getLng(),
                    myAreaInfoData.getCos_latitude(), myAreaInfoData.getSin_latitude(), myAreaInfoData.getCos_longitude(), myAreaInfoData.getSin_longitude());
        }

        return true;
    }

    /**
     * Writes the four values as quoted literals into the row whose idx matches index; a missing
     * idx updates nothing and raises no error.
     */
    public void updateTrigColumns(int index, String area1, String area2, String area3, int code, int selector,
                       int to_position, String total_area, double lat, double lng,
                       double cos_latitude, double sin_latitude, double cos_longitude, double sin_longitude) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String query = "update " + _TABLENAME + " set " + COS_LATITUDE + "=" + "'" + cos_latitude + "'," +
                    SIN_LATITUDE + "=" + "'" + sin_latitude + "'," +
                    COS_LONGITUDE + "=" + "'" + cos_longitude + "'," +
                    SIN_LONGITUDE + "=" + "'" + sin_longitude + "'" +
                    " where " + FIELD_1 + "=" + index;

            db.execSQL(query);

            // Closing here means the next call's getWritableDatabase reopens the database, once
            // per row when driven by insertAreaInfo.
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks SQL for the single row with the largest closeness value, then keeps it only if columns
     * 2 and 3 are non-empty. When that one row fails the check, the table is empty or an error
     * occurs, the caller gets the fresh empty AreaInfoData, never null.
     */
    public AreaInfoData getAreaInfo(double lat, double lng, double radius) {
        AreaInfoData myAreaInfoData = new AreaInfoData();
        AreaInfoData nAreaInfoData = null;

        try {
            ArrayList<AreaInfoData> areaInfoArrayList = new ArrayList<>();

            SQLiteDatabase db = getReadableDatabase();

            // partial_distance is appended after the table's own columns, so indexes 0 to 7 below
            // still point at table columns; LIMIT 1 means at most one row reaches the loop.
            String query = "SELECT *, " + buildDistanceQuery(lat, lng) + " AS partial_distance" +
                    " FROM " + _TABLENAME +
                    " ORDER BY " + "partial_distance desc" +
                    " LIMIT 1";

            LogUtil.v(query);

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));

                        if (cursor.getString(2) != null && cursor.getString(2).length() > 0 &&
                                cursor.getString(3) != null && cursor.getString(3).length() > 0) {
                            areaInfoArrayList.add(nAreaInfoData);
                        }

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();


            if (areaInfoArrayList.size() > 0) {
                myAreaInfoData = areaInfoArrayList.get(0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return myAreaInfoData;
    }

    /**
     * The text is bound as a parameter and wrapped for LIKE, so "abc" becomes "%abc%" and matches
     * anywhere in the three columns; a null argument is concatenated as "%null%". Rows with empty
     * columns 2 or 3 are dropped, and an error returns null.
     */
    public ArrayList<AreaInfoData> loadAllData(String strSearchTxt) {

        try {
            ArrayList<AreaInfoData> rtValList = new ArrayList<>();

            String strLike = "%" + strSearchTxt + "%";
            String strQuery = "SELECT * FROM " + _TABLENAME + " WHERE " + FIELD_2 + " LIKE ? OR " + FIELD_3 + " LIKE ? OR " + FIELD_8 + " LIKE ? ORDER BY " + "to_position";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(strQuery, new String[]{strLike, strLike, strLike});

            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        AreaInfoData nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));
                        if (cursor.getString(2) != null && cursor.getString(2).length() > 0 &&
                                cursor.getString(3) != null && cursor.getString(3).length() > 0)
                            rtValList.add(nAreaInfoData);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return rtValList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<AreaInfoData> loadAllData(boolean isSelector, String strSearchTxt) {
        try {
            ArrayList<AreaInfoData> rtValList = new ArrayList<>();

            String strLike = "%" + strSearchTxt + "%";
            // The parentheses keep the three LIKE tests inside the AND; without them AND binds
            // tighter, and rows matching on the last two columns would skip the selector filter.
            // Unlike the search-only variant, this one does not drop rows with empty columns.
            String strQuery = "SELECT * FROM " + _TABLENAME +
                    " WHERE " + FIELD_5 + "=" + "'" + (isSelector ? "1" : "0") + "'" +
                    " AND (" + FIELD_2 + " LIKE ? OR " + FIELD_3 + " LIKE ? OR " + FIELD_8 + " LIKE ?)" +
                    " ORDER BY " + "to_position";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(strQuery, new String[]{strLike, strLike, strLike});

            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        AreaInfoData nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));
                        rtValList.add(nAreaInfoData);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return rtValList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once execSQL succeeds, even when no row has that idx. getWritableDatabase sits
     * outside the try, so an open failure is thrown to the caller instead of returning false.
     */
    public boolean update(int index, boolean isChecked) {
        SQLiteDatabase db = getWritableDatabase();

        boolean bReturn = false;
        String query = "";
        int isSelector = isChecked ? 1 : 0;

        try {

            query = "update " + _TABLENAME + " set " + FIELD_5 + "=" + isSelector + " where " + FIELD_1 + "=" + index;

            db.execSQL(query);

            db.close();

            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    /**
     * Also stores to_position, which is the sort key of every list query.
     */
    public boolean update(int index, boolean isChecked, int to_position) {

        // Like the two-argument form, this opens outside the try and closes the database after
        // writing.
        SQLiteDatabase db = getWritableDatabase();

        boolean bReturn = false;
        String query = "";
        int isSelector = isChecked ? 1 : 0;

        try {

            query += "update " + _TABLENAME + " set " + FIELD_5 + "=" + "'" + isSelector + "'" + "," +
                    FIELD_6 + "=" + "'" + to_position + "'" +
                    " where " + FIELD_1 + "=" + index;

            db.execSQL(query);

            db.close();

            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    /**
     * Loads the whole table and scans it linearly; returns null when no row matches or the load
     * failed.
     */
    public AreaInfoData getAreaInfoByIdx(int idx) {
        ArrayList<AreaInfoData> allData = loadAllData();

        if (allData != null && allData.size() > 0) {
            for (AreaInfoData nAreaInfoData : allData) {
                if (idx == nAreaInfoData.getIdx()) {
                    return nAreaInfoData;
                }
            }
        }
        return null;
    }


    /**
     * Filters in Java by substring of area1. An empty strArea1 matches every row, since
     * indexOf("") is 0. A row with a null area1 throws, and then the whole call returns null.
     */
    public ArrayList<AreaInfoData> loadCategoryData(String strArea1) {
        try {
            ArrayList<AreaInfoData> rtValList = new ArrayList<>();

            // This query has no ORDER BY, so rows come in whatever order SQLite returns, not by
            // to_position as in the other list methods.
            String strQuery = "SELECT * FROM " + _TABLENAME;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(strQuery, null);

            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    do {
                        AreaInfoData nAreaInfoData = new AreaInfoData();
                        nAreaInfoData.setIdx(cursor.getInt(0));
                        nAreaInfoData.setArea1(cursor.getString(1));
                        nAreaInfoData.setArea2(cursor.getString(2));
                        nAreaInfoData.setArea3(cursor.getString(3));
                        nAreaInfoData.setTotal_area(cursor.getString(4));
                        nAreaInfoData.setCode(cursor.getInt(5));
                        nAreaInfoData.setSelector(cursor.getInt(6));
                        nAreaInfoData.setTo_position(cursor.getInt(7));

                        if (nAreaInfoData.getArea1().indexOf(strArea1) != -1) {
                            rtValList.add(nAreaInfoData);
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return rtValList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // String -> Date 변환 메소드
    public static Date stringToDate(String strDate) {
        // Expects text like yyyy-MM-dd; text that cannot be parsed prints the stack trace and
        // returns null. A new formatter is built per call, so no formatter state is shared between
        // calls.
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

    /**
     * Copies only when the file is missing, so an existing database, with its changed selector and
     * order values, survives launches. An exception other than IOException is swallowed here and
     * the handler gets no message.
     */
    public void createDB(Handler handler) {
        try {
            if (!isCheckDB(context)) {
                copyDB(context, handler);
            } else {
                handler.sendEmptyMessage(ResultType.OK);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the database from the asset every time, discarding changes made through update
     * and insertAreaInfo.
     */
    public void updateDB(Handler handler) {
        try {
            copyDB(context, handler);
        } catch (Exception e) {
        }
    }

    /**
     * Same unconditional overwrite as updateDB.
     */
    public void resetDB(Handler handler) {
        try {
            copyDB(context, handler);
        } catch (Exception e) {
        }
    }

    /**
     * Checks existence only, not the file's contents or schema.
     */
    public boolean isCheckDB(Context context) {
        File dbFile = context.getDatabasePath("corona_area_total.db");

        File dbFilePath = new File(dbFile.toString());
        if (dbFilePath.exists()) {
            return true;
        }

        return false;
    }

    public void copyDB(Context context, Handler handler) {

        AssetManager manager = context.getAssets();
        // The asset and the target database share one file name, the same one getInstance opens.
        File folder = context.getDatabasePath("corona_area_total.db").getParentFile();
        File dbFile = context.getDatabasePath("corona_area_total.db");

        File dbFilePath = new File(dbFile.toString());

        try {
            InputStream is = manager.open("corona_area_total.db");
            BufferedInputStream bis = new BufferedInputStream(is);

            // The parent folder is created first because FileOutputStream cannot create missing
            // directories.
            if (folder.exists()) {
            } else {
                folder.mkdirs();
            }

            // Any old file is replaced, so the copy always starts from an empty file rather than
            // writing over longer old content.
            if (dbFilePath.exists()) {
                dbFilePath.delete();
                dbFilePath.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(dbFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            int read = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks; writing only read bytes keeps the shorter last chunk
            // from adding stale buffer bytes.
            while ((read = bis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, read);
            }

            bos.flush();

            bos.close();
            fos.close();
            bis.close();
            is.close();


            // OK is sent only after every stream is flushed and closed, so a listener can open the
            // database right away.
            handler.sendEmptyMessage(ResultType.OK);
        } catch (IOException e) {
            handler.sendEmptyMessage(ResultType.ERROR);
        }
    }

    /**
     * Example: 180 gives π and 90 gives π/2.
     */
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * No schema is made here; the tables come from the asset file that copyDB places at this
     * helper's database path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
