/*
 * Opens adpopcorn_popcode.db at schema version 1 and creates popcode_info on first use, with an
 * auto-increment _id and times stored as text.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The pop-code database: popcode_info(execTime), the times pop codes were requested. */
public class PopCodeDBHelper extends SQLiteOpenHelper {

	public PopCodeDBHelper(Context context) {
		super(context, "adpopcorn_popcode.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE popcode_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, execTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every stored time is lost.
		db.execSQL("DROP TABLE IF EXISTS popcode_info");
		onCreate(db);
	}
}
