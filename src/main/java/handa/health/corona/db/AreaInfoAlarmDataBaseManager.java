/*
 * Copies a prebuilt SQLite database from the app assets into the app's database folder, then reads
 * and updates rows of its corona_area table. A lazily created shared helper wraps
 * SQLiteOpenHelper, whose onCreate and onUpgrade do nothing, so the table exists only once copyDB
 * has written the asset file. createDB copies only when that file is missing, while updateDB and
 * resetDB overwrite it; the copy reports through the handler with ResultType.OK or
 * ResultType.ERROR. The query methods map each cursor row by column position into AreaInfoData and
 * return null if anything throws.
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
import java.util.Iterator;

public class AreaInfoAlarmDataBaseManager extends SQLiteOpenHelper {
	/**
	 * Names used to build SQL. Rows are read by position instead: idx at 0, area1 to area3 at 1 to
	 * 3, an integer code at 4, selector at 5 and to_position at 6, so the asset table must keep
	 * that column order.
	 */
	public final static String FIELD_1 = "idx";
	public final static String FIELD_2 = "area1";
	public final static String FIELD_3 = "area2";
	public final static String FIELD_8 = "area3";
	public final static String FIELD_5 = "selector";
	public final static String FIELD_6 = "to_position";

	public final static String _TABLENAME = "corona_area";

	public final static int DB_LUNAR_VERSION = 1;
	public final static int DB_VERSION = 1;

	private static AreaInfoAlarmDataBaseManager instance;
	
	/**
	 * Builds the helper on first use with the application context. The constructor also assigns
	 * instance, so a helper created directly replaces the shared one.
	 */
	public static AreaInfoAlarmDataBaseManager getInstance() {
         if(instance == null) {
        	 instance = new AreaInfoAlarmDataBaseManager(MyApplication.getApplication(), "corona_area.db", null, DB_VERSION);
        	 
         }
         return instance;
    }
	private Context context;
	public AreaInfoAlarmDataBaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		instance = this;

	}

	/**
	 * Left empty because the table comes from the copied asset file. Opening the helper before
	 * createDB creates the database file, and isCheckDB then reports it as present, so createDB
	 * must run before any query.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Returns every row in table order, an empty list when the table has no rows, or null when the
	 * table is missing or a read throws.
	 */
	public ArrayList<AreaInfoData> loadAllData() {
		ArrayList<AreaInfoData> rtValList = null;
		try {
			rtValList = new ArrayList<AreaInfoData>();
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM "+_TABLENAME, null);
			if (cursor.moveToFirst()) {
				do {
					AreaInfoData ai = new AreaInfoData();
					ai.setIdx(cursor.getInt(0));
					ai.setArea1(cursor.getString(1));
					ai.setArea2(cursor.getString(2));
					ai.setArea3(cursor.getString(3));
					// Column 4 has no name constant in this class and is read only by position.
					ai.setCode(cursor.getInt(4));
					ai.setSelector(cursor.getInt(5));
					ai.setTo_position(cursor.getInt(6));
					rtValList.add(ai);
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Throwable e) {
			e.printStackTrace();
			rtValList = null;
		}
		return rtValList;

	}

	public ArrayList<AreaInfoData> loadAllData(boolean selector) {
		ArrayList<AreaInfoData> rtValList = null;
		try {
			rtValList = new ArrayList<AreaInfoData>();
			SQLiteDatabase db = getReadableDatabase();
			// selector is stored as 1 or 0. For example, passing true keeps rows with selector 1,
			// and the results are sorted by to_position.
			Cursor cursor = db.rawQuery("SELECT * FROM "+_TABLENAME+" WHERE "+FIELD_5+"='"+(selector ? 1 : 0)+"' ORDER BY to_position", null);
			if (cursor.moveToFirst()) {
				do {
					AreaInfoData ai = new AreaInfoData();
					ai.setIdx(cursor.getInt(0));
					ai.setArea1(cursor.getString(1));
					ai.setArea2(cursor.getString(2));
					ai.setArea3(cursor.getString(3));
					ai.setCode(cursor.getInt(4));
					ai.setSelector(cursor.getInt(5));
					ai.setTo_position(cursor.getInt(6));
					rtValList.add(ai);
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Throwable e) {
			e.printStackTrace();
			rtValList = null;
		}
		return rtValList;

	}

	public ArrayList<AreaInfoData> loadAllData(String searchData) {
		ArrayList<AreaInfoData> rtValList = null;
		try {
			rtValList = new ArrayList<AreaInfoData>();
			SQLiteDatabase db = getReadableDatabase();
			// Wraps the text in % so LIKE matches it anywhere in area1, area2 or area3. For
			// example, "Seoul" becomes "%Seoul%". A null argument becomes the literal "%null%".
			String pattern = "%" + searchData + "%";
			Cursor cursor = db.rawQuery("SELECT * FROM "+_TABLENAME+" WHERE "+FIELD_2+" LIKE ? OR "+FIELD_3+" LIKE ? OR "+FIELD_8+" LIKE ? ORDER BY to_position", new String[] { pattern, pattern, pattern });
			if (cursor.moveToFirst()) {
				do {
					AreaInfoData ai = new AreaInfoData();
					ai.setIdx(cursor.getInt(0));
					ai.setArea1(cursor.getString(1));
					ai.setArea2(cursor.getString(2));
					ai.setArea3(cursor.getString(3));
					ai.setCode(cursor.getInt(4));
					ai.setSelector(cursor.getInt(5));
					ai.setTo_position(cursor.getInt(6));
					// Drops rows whose area2 or area3 is null or empty, even when they match, so a
					// row that names only an area1 is never returned.
					if( cursor.getString(2) != null && cursor.getString(2).length() > 0 && cursor.getString(3) != null && cursor.getString(3).length() > 0)
					rtValList.add(ai);
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Throwable e) {
			e.printStackTrace();
			rtValList = null;
		}
		return rtValList;

	}

	public ArrayList<AreaInfoData> loadAllData(boolean selector, String searchData) {
		ArrayList<AreaInfoData> rtValList = null;
		try {
			rtValList = new ArrayList<AreaInfoData>();
			SQLiteDatabase db = getReadableDatabase();
			String pattern = "%" + searchData + "%";
			// Combines the selector filter with the three-column search. The parentheses keep the
			// OR terms inside the selector condition.
			Cursor cursor = db.rawQuery("SELECT * FROM "+_TABLENAME+" WHERE "+FIELD_5+"='"+(selector ? 1 : 0)+"' AND ("+FIELD_2+" LIKE ? OR "+FIELD_3+" LIKE ? OR "+FIELD_8+" LIKE ?) ORDER BY to_position", new String[] { pattern, pattern, pattern });
			if (cursor.moveToFirst()) {
				do {
					AreaInfoData ai = new AreaInfoData();
					ai.setIdx(cursor.getInt(0));
					ai.setArea1(cursor.getString(1));
					ai.setArea2(cursor.getString(2));
					ai.setArea3(cursor.getString(3));
					ai.setCode(cursor.getInt(4));
					ai.setSelector(cursor.getInt(5));
					ai.setTo_position(cursor.getInt(6));
					if( cursor.getString(2) != null && cursor.getString(2).length() > 0 && cursor.getString(3) != null && cursor.getString(3).length() > 0)
					rtValList.add(ai);
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Throwable e) {
			e.printStackTrace();
			rtValList = null;
		}
		return rtValList;

	}
	
	
	
	/**
	 * Sets only the selector of the row with this idx, then closes the database. It returns false
	 * if the statement throws, but a failure in getWritableDatabase propagates, because that call
	 * sits outside the try.
	 */
	public boolean update(int idx, boolean state) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			int selector = state ? 1 : 0;
			db.execSQL("update "+_TABLENAME+" set "+FIELD_5+"="+selector+" where "+FIELD_1+"="+idx);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Like the update above, but it also stores the row's sort position that the filtered queries
	 * order by.
	 */
	public boolean update(int idx, boolean state, int to_position) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			int selector = state ? 1 : 0;
			db.execSQL("update "+_TABLENAME+" set "+FIELD_5+"='"+selector+"',"+FIELD_6+"='"+to_position+"' where "+FIELD_1+"="+idx);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	

	/**
	 * Finds the row with a linear scan over loadAllData and returns the first row whose idx
	 * matches. It returns null when nothing matches or the load failed.
	 */
	public AreaInfoData getAreaInfoByIdx(int idx) {
		AreaInfoData obj = null;
		ArrayList<AreaInfoData> allData = loadAllData();
		if(allData != null && allData.size() > 0) {
			Iterator<AreaInfoData> it = allData.iterator();
			while (it.hasNext()) {
				AreaInfoData temp = it.next();
				if(idx == temp.getIdx()) {
					obj = temp;
					break;
				}
			}
		}
		return obj;
	}
	
	public ArrayList<AreaInfoData> loadCategoryData(String strArea1) {
		ArrayList<AreaInfoData> rtValList = null;
		try {
			rtValList = new ArrayList<AreaInfoData>();
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM "+_TABLENAME, null);
			if (cursor.moveToFirst()) {
				do {
					AreaInfoData ai = new AreaInfoData();
					ai.setIdx(cursor.getInt(0));
					ai.setArea1(cursor.getString(1));
					ai.setArea2(cursor.getString(2));
					ai.setArea3(cursor.getString(3));
					ai.setCode(cursor.getInt(4));
					ai.setSelector(cursor.getInt(5));
					ai.setTo_position(cursor.getInt(6));
					// Keeps rows whose area1 contains strArea1 anywhere in the text.
					if(ai.getArea1().indexOf(strArea1) != -1) {
						rtValList.add(ai);
					}
				} while (cursor.moveToNext());

			}
			cursor.close();

		} catch (Throwable e) {
			e.printStackTrace();
			rtValList = null;
		}
		return rtValList;

	}

	/**
	 * Parses text in year-month-day form and returns null, after printing the stack trace, when
	 * parsing fails.
	 */
	public static Date stringToDate(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
	    try{
	    	date = dateFormat.parse(dateString);
	    }
	    
	    catch( ParseException e ){
	        e.printStackTrace();
	    }
	 
	    return date;
	}
	
	public static String dateToString(Date date) {
		String returnValue = null;
		// Formats the date with Korean year, month and day suffixes after the numbers.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
	    try{
	    	returnValue = dateFormat.format(date);
	    }
	    
	    catch( android.net.ParseException e ){
	        e.printStackTrace();
	    }
	 
	    return returnValue;
	}
	
	
	/**
	 * Copies the asset only when no database file exists yet. Otherwise it reports OK at once, so
	 * the handler receives OK in both cases when no error occurs.
	 */
	public void createDB(Handler handler) {
		try {
			if(!isCheckDB(context)) {
				copyDB(context, handler);
			}
			else {
				handler.sendEmptyMessage(ResultType.OK);
			}
		} catch (Exception e) {
		} 
	}

	/**
	 * Always overwrites the local database with the asset, replacing any selector and to_position
	 * changes stored locally.
	 */
	public void updateDB(Handler handler) {			
		try { 
			copyDB(context, handler);
		} catch (Exception e) {			
		} 
	}
	
	public void resetDB(Handler handler) {			
		try { 
			copyDB(context, handler);
		} catch (Exception e) {			
		} 
	}

	/**
	 * Tests only whether the file exists in the app's database folder, not whether it contains the
	 * table.
	 */
	public boolean isCheckDB(Context context) {

		// 데이터 베이스 파일의 경로
		File file = context.getDatabasePath(_TABLENAME + ".db");

		// 데이터베이스가 있으면 true 없으면 false
		if (new File(file.toString()).exists())
			return true;
		else
			return false;
	}

	public void copyDB(Context context, Handler handler) {

		// Asset 폴더에 접근하기 위한 객체
		AssetManager manager = context.getAssets();

		// 앱의 데이터 베이스 경로
		File folder = context.getDatabasePath(_TABLENAME + ".db").getParentFile();
		File file = context.getDatabasePath(_TABLENAME + ".db");

		// 데이터 베이스 복사본
		File f = new File(file.toString());
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {

			// AssetManager에서 db파일을 불러와 복사본을 생성한다.
			is = manager.open(_TABLENAME + ".db");

			bis = new BufferedInputStream(is);

			// 데이터 베이스 폴더가 없다면 폴더를 만들어 준다.
			if (folder.exists()) {

			} else {
				folder.mkdirs();
			}

			// 기존 데이터 베이스 파일이 있으면 지우고 새로 생성한다.
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			}

			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);

			// Copies in chunks of up to 1024 bytes and writes only the count actually read. For
			// example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
			int read = -1;
			byte[] buffer = new byte[1024];
			while ((read = bis.read(buffer, 0, 1024)) != -1) {

				bos.write(buffer, 0, read);
			}

			// Flushes so the buffered tail reaches the file before the streams close and OK is
			// sent.
			bos.flush();

			// 종료
			bos.close();
			fos.close();
			bis.close();
			is.close();
			// OK is sent only after the whole copy finished and every stream was closed.
			handler.sendEmptyMessage(ResultType.OK);

		} catch (IOException e) {
			// Any IOException, whether from opening the asset, creating the file or copying,
			// reports ERROR to the handler instead of OK.
			handler.sendEmptyMessage(ResultType.ERROR);
		}

	}
	
}
