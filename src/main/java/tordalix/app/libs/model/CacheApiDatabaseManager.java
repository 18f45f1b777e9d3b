/*
 * Caches API responses in a local SQLite table keyed by the exact request string, with an absolute
 * expiry time in milliseconds and two hit counters per row. A caller asks getData first: on a
 * fresh row the stored response goes to onData, and otherwise noData reports the row id and total
 * count. The caller later passes those values to setData with the new response to update, insert
 * or delete the row. getData reads on the calling thread, while updateCount, setData,
 * deleteAfterDays and testDumpData each start a new thread that writes through the one shared
 * writable database opened in the constructor.
 */
package tordalix.app.libs.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;

public class CacheApiDatabaseManager extends SQLiteOpenHelper {


    /**
     * These are the callbacks of getData, invoked on the thread that called it; noData gets 0 and
     * 0 when no row exists, which makes setData insert.
     */
    public interface OnLoadListener {
        void onData(String json);
        void noData(int idx, int total_call_cnt);
    }


    private static CacheApiDatabaseManager _instance = null;
    /**
     * Lazily creates one shared instance from the application context, so the instance does not
     * hold the caller's context; the public constructor can still create others.
     */
    public static synchronized CacheApiDatabaseManager getInstance(Context context) {
        if(_instance == null)
            _instance = new CacheApiDatabaseManager(context.getApplicationContext());

        return _instance;
    }

    private static final String TAG = "CacheApiDatabaseManager";

    private Context _context;
    private SQLiteDatabase _database;

    public CacheApiDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        _context = context;
        // Opens or creates the database at construction, which runs onCreate on first use, so
        // later queries use this handle directly.
        _database = getWritableDatabase();
    }


    public static class FeedEntry implements BaseColumns {
        private static final String TABLE_NAME = "call_list";
        private static final String COLUMN_NAME_TOTAL_CALL_CNT = "total_call_cnt";
        private static final String COLUMN_NAME_CACHE_CALL_CNT = "cache_call_cnt";
        private static final String COLUMN_NAME_REQUEST = "request_data";
        private static final String COLUMN_NAME_RESPONSE = "response_data";
        private static final String COLUMN_NAME_LIFETIME = "life_time";
    }

    public static final String DATABASE_NAME = "CacheAPI.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Inserted rows start with total_call_cnt at 1 and cache_call_cnt at 0, and life_time holds
     * the expiry as epoch milliseconds.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_TOTAL_CALL_CNT + " INTEGER DEFAULT 1," +
                    FeedEntry.COLUMN_NAME_CACHE_CALL_CNT + " INTEGER DEFAULT 0," +
                    FeedEntry.COLUMN_NAME_REQUEST + " TEXT," +
                    FeedEntry.COLUMN_NAME_RESPONSE + " BLOB," +
                    FeedEntry.COLUMN_NAME_LIFETIME + " INTEGER" +
                    ")";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding every cached response.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void getData(String requestDataStr, OnLoadListener onLoadListener) {
        String logStr = "getData : " + requestDataStr;
        long s0 = System.currentTimeMillis();

        String[] projection = {
                FeedEntry._ID,
                FeedEntry.COLUMN_NAME_TOTAL_CALL_CNT,
                FeedEntry.COLUMN_NAME_CACHE_CALL_CNT,
                FeedEntry.COLUMN_NAME_RESPONSE,
                FeedEntry.COLUMN_NAME_LIFETIME
        };

        // Exact match, so only this very request string finds its row.
        String whereClause =
                FeedEntry.COLUMN_NAME_REQUEST + " = ?";

        String[] whereArgs = {requestDataStr};

        // The projection order fixes the indexes read below: 0 id, 1 total count, 2 cache count, 3
        // response, 4 expiry. Only the first matching row is read.
        Cursor c = _database.query(
                FeedEntry.TABLE_NAME ,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        if(c.moveToNext()) {
            // A row is fresh while its expiry is later than now; at equal times it counts as
            // expired.
            if (c.getLong(4) > System.currentTimeMillis()) {
                onLoadListener.onData(c.getString(3));

                // Both counters are raised by one and written on a background thread, so this
                // returns before the write; for example, totals 5 and 2 become 6 and 3.
                updateCount(c.getInt(0), c.getInt(1)+1, c.getInt(2)+1);
                logStr += "\n" + "> update : " + (System.currentTimeMillis() - s0);
            }
            else {
                // On an expired row the caller receives the stored total, and setData adds one
                // for this call before storing it. For example, total 5 is stored as 6.
                onLoadListener.noData(c.getInt(0), c.getInt(1));
            }
        }
        else {
            onLoadListener.noData(0, 0);
        }

        Log.d(TAG, logStr);
        c.close();
    }

    /**
     * Stores the given counter values as absolute numbers rather than incrementing them in SQL, so
     * the values passed in are what ends up in the row.
     */
    private void updateCount(int idx, int total_call_cnt, int cache_call_cnt) {
        final int _idx = idx;
        final int _total_call_cnt = total_call_cnt;
        final int _cache_call_cnt = cache_call_cnt;

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                String selection = FeedEntry._ID + " = ?";
                String[] selectionArgs = { "" + _idx};

                ContentValues values = new ContentValues();
                values.put(FeedEntry.COLUMN_NAME_TOTAL_CALL_CNT, _total_call_cnt);
                values.put(FeedEntry.COLUMN_NAME_CACHE_CALL_CNT, _cache_call_cnt);

                _database.update(
                        FeedEntry.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
            }
        });
        t1.start();
    }

    /**
     * idx is the row id from noData and total_call_cnt is its stored total. The work runs on a new
     * thread, any exception is printed, and the log line is written either way.
     */
    public void setData(String requestDataStr, String responseDataStr, int cache_time, int idx, int total_call_cnt) {
        final String _requestDataStr = requestDataStr;
        final String _responseDataStr = responseDataStr;
        final int _cache_time = cache_time;
        final int _idx = idx;
        final int _total_call_cnt = total_call_cnt;

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                String logStr = "setData(TTL:" + _cache_time + ", IDX:" + _idx + ") : " + _requestDataStr;
                try {
                    long s0 = System.currentTimeMillis();
                    // A positive idx means a row exists: a positive cache_time refreshes it, and
                    // zero or less deletes it. With no row, only a positive cache_time inserts;
                    // otherwise nothing is written.
                    if (_idx > 0) {

                        String selection = FeedEntry._ID + " = ?";
                        String[] selectionArgs = { _idx + "" };

                        if(_cache_time > 0) {
                            ContentValues values = new ContentValues();
                            values.put(FeedEntry.COLUMN_NAME_RESPONSE, _responseDataStr);
                            // cache_time * 1000L is computed in long, so 60 gives now + 60000 and a
                            // month does not wrap around.
                            values.put(FeedEntry.COLUMN_NAME_LIFETIME, System.currentTimeMillis() + (_cache_time * 1000L));
                            // cache_call_cnt is left as stored.
                            values.put(FeedEntry.COLUMN_NAME_TOTAL_CALL_CNT, _total_call_cnt + 1);

                            _database.update(
                                    FeedEntry.TABLE_NAME,
                                    values,
                                    selection,
                                    selectionArgs);

                            logStr += "\n" + "> update : " + (System.currentTimeMillis() - s0);
                        }
                        else {
                            _database.delete(
                                    FeedEntry.TABLE_NAME,
                                    selection,
                                    selectionArgs);

                            logStr += "\n" + "> delete : " + (System.currentTimeMillis() - s0);
                        }
                    } else if(_cache_time > 0) {
                        ContentValues values = new ContentValues();
                        values.put(FeedEntry.COLUMN_NAME_RESPONSE, _responseDataStr);
                        // For example, cache_time 300 sets the expiry to now + 300000 ms, and the
                        // counters take their column defaults of 1 and 0.
                        values.put(FeedEntry.COLUMN_NAME_LIFETIME, System.currentTimeMillis() + (_cache_time * 1000L));
                        values.put(FeedEntry.COLUMN_NAME_REQUEST, _requestDataStr);

                        _database.insert(
                                FeedEntry.TABLE_NAME,
                                null,
                                values);

                        logStr += "\n" + "> insert : " + (System.currentTimeMillis() - s0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG, logStr);
            }
        });
        t1.start();
    }

    /**
     * Deletes rows whose expiry lies more than _days before now, on a background thread.
     */
    public void deleteAfterDays(final int _days) {
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                long s0 = System.currentTimeMillis();
                // An int times the long DAY_IN_MILLIS is computed in long; 7 days gives 604800000
                // ms, and 0 removes every row already expired.
                long _deleteMSec = _days * DateUtils.DAY_IN_MILLIS;

                String selection = FeedEntry.COLUMN_NAME_LIFETIME + " < ?";
                // The cutoff is bound as text, and SQLite compares it numerically against the
                // INTEGER column.
                String[] selectionArgs = { (System.currentTimeMillis() - _deleteMSec) + "" };

                _database.delete(
                        FeedEntry.TABLE_NAME,
                        selection,
                        selectionArgs);

                Log.d(TAG, "deleteAfterDays : " + (System.currentTimeMillis() - s0));
                return;
            }
        });
        t1.start();
    }

    /**
     * Inserts a row with the given expiry without checking for an existing one, so a request can
     * gain several rows while getData reads only the first one returned.
     */
    public void testDumpData(String requestDataStr, String responseDataStr, int cache_time) {
        final String _requestDataStr = requestDataStr;
        final String _responseDataStr = responseDataStr;
        final int _cache_time = cache_time;

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                long s0 = System.currentTimeMillis();

                ContentValues values = new ContentValues();
                values.put(FeedEntry.COLUMN_NAME_REQUEST, _requestDataStr);
                values.put(FeedEntry.COLUMN_NAME_RESPONSE, _responseDataStr);
                values.put(FeedEntry.COLUMN_NAME_LIFETIME, System.currentTimeMillis() + (_cache_time * 1000L));

                _database.insert(
                        FeedEntry.TABLE_NAME,
                        null,
                        values);

                Log.d(TAG, "testDumpData : " + (System.currentTimeMillis() - s0));
            }
        });
        t1.start();
    }
}
