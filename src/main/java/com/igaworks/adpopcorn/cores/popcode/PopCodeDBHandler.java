/*
 * Wraps a SQLite database that stores execution times in a popcode_info table. The database is
 * opened for writing in the constructor and stays open until close; open passes on a
 * SQLiteException if it cannot be opened.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class PopCodeDBHandler {

	private Context context;
	private PopCodeDBHelper helper;
	private SQLiteDatabase db;
	
	public PopCodeDBHandler(Context ctx){
		context = ctx;
		helper = new PopCodeDBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public static PopCodeDBHandler open(Context ctx) throws SQLiteException{
		return new PopCodeDBHandler(ctx);
	}
	
	public void close(){
		helper.close();
	}
	
	public long getExecuteTime(){
		long time = 0;
		String query = "execTime";
		
		Cursor cursor = db.query(true, "popcode_info", new String[]{query}, null, null, null, null, null, null);
		// Returns 0 when the table has no rows; the query has no ordering, so when there are
		// several distinct values, the one returned is whichever the database yields first.
		if(cursor.moveToFirst()){
			String result = cursor.getString(0);
			time = Long.parseLong(result);
		}
		
		cursor.close();
		return time;
	}
	
	public void insertExecuteTime(long execTime){
		ContentValues values = new ContentValues();
		
		values.put("execTime", execTime);
		// Each call adds a new row rather than replacing an earlier one.
		db.insert("popcode_info", null, values);
	}
}
