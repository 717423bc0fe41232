/*
 * Keeps two SQLite tables of woeid strings: woeidTable, and woeidRemoved, which is filled by
 * insertDefaultWoeidRemoved. One shared instance comes from getInstance. init must be called with
 * a Context before any other method, because every operation goes through the DbHelper that init
 * creates. Each operation opens a writable database, runs one insert, delete or query, and then
 * closes.
 */
package rd.appwidget.weathermapwidget.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MyDatabase {
	Context mContext;
	DbHelper mDbHelper;
	SQLiteDatabase mDb;
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static MyDatabase instance;
	
	public static MyDatabase getInstance() {
		if(instance == null) {
			instance = new MyDatabase();
		}
		
		return instance;
	}

	public void init(Context ctx) {
		this.mContext = ctx;
		// Passes the database file name and schema version 2 to the helper. The file is opened or
		// created only on the first getWritableDatabase call.
		mDbHelper = new DbHelper(mContext, "weatherMapsSQLite", null, 2);
	}
	
	
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Removes every row whose woeid equals the argument, duplicates included, and returns how many
	 * were removed. The result is 0 when nothing matched, or when an exception was caught and
	 * printed.
	 */
	public int deleteWoeid(String woeidToDelete) {
		int delete = 0;
		
		//delete rows on sqlite db
		try {
			mDb = mDbHelper.getWritableDatabase();
			String tableName = "woeidTable";
			delete = mDb.delete(tableName, "woeid=?", new String[] {woeidToDelete});
			mDb.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return delete;
	}
	
	/**
	 * A woeid that is already stored is added again as a new row, because the column has no unique
	 * constraint.
	 */
	public void insertWoeid(String woeid) {
		String tableName = "woeidTable";
		
		//insert new row woeid in sqlite db
		ContentValues cv = new ContentValues();
		cv.put("woeid", woeid);
		
		mDb = mDbHelper.getWritableDatabase();
		long lastId = mDb.insert(tableName, null, cv);
		
		if(lastId != -1) {
			mDb.close();
		}
	}
	
	public void insertDefaultWoeidRemoved(String woeid) {
		String tableName = "woeidRemoved";
		
		//insert new row woeid in sqlite db
		ContentValues cv = new ContentValues();
		cv.put("woeid", woeid);
		
		mDb = mDbHelper.getWritableDatabase();
		long lastId = mDb.insert(tableName, null, cv);
		
		if(lastId != -1) {
			mDb.close();
		}
	}
	
	/**
	 * Collects the single woeid column from every row in cursor order. An empty table gives an
	 * empty list.
	 */
	public ArrayList <String> getAllWoeid() {
		ArrayList <String> woeidList = new ArrayList<String>();
		
		String tableName = "woeidTable";
		String columns[] = {"woeid"};
		
		mDb = mDbHelper.getWritableDatabase();
		
		Cursor c = mDb.query (tableName, columns, null, null, null, null, null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String woeid = c.getString(0);
					woeidList.add(woeid);
				} while(c.moveToNext());
			}
		}
		
		c.close();
		close();
	
		return woeidList;
	}
	
	/**
	 * Same read as getAllWoeid, but over the woeidRemoved table.
	 */
	public ArrayList <String> getAllDefaultWoeidRemoved() {
		ArrayList <String> woeidList = new ArrayList<String>();
		
		String tableName = "woeidRemoved";
		String columns[] = {"woeid"};
		
		mDb = mDbHelper.getWritableDatabase();
		
		Cursor c = mDb.query (tableName, columns, null, null, null, null, null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String woeid = c.getString(0);
					woeidList.add(woeid);
				} while(c.moveToNext());
			}
		}
		
		c.close();
		close();
	
		return woeidList;
	}
	
	/**
	 * onCreate runs when the database file does not exist yet and creates both tables, each with
	 * an autoincrement _id and a non-null woeid text column.
	 */
	private class DbHelper extends SQLiteOpenHelper  {
		
		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL("CREATE TABLE IF NOT EXISTS woeidTable (" +
					"_id integer primary key autoincrement, " + 
					"woeid text not null);");
			
			_db.execSQL("CREATE TABLE IF NOT EXISTS woeidRemoved (" +
					"_id integer primary key autoincrement, " + 
					"woeid text not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		}
	}
	
	
}
