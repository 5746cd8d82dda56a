/*
 * Base for data-access classes: each instance keeps the shared helper's writable and readable
 * SQLiteDatabase handles, so DatabaseInstance.init must run first or construction throws
 * NullPointerException.
 */
package com.lorvazo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDatabase {
	protected SQLiteDatabase writeDatabase;
	protected SQLiteDatabase readDatabase;
	
	public BaseDatabase(Context context) {
		// The first getWritableDatabase call opens the file and may run the helper's onCreate or
		// onUpgrade.
		writeDatabase = DatabaseInstance.getInstance().getWritableDatabase();
		readDatabase = DatabaseInstance.getInstance().getReadableDatabase();
	}
	
	public BaseDatabase() {
		writeDatabase = DatabaseInstance.getInstance().getWritableDatabase();
		readDatabase = DatabaseInstance.getInstance().getReadableDatabase();
	}
	
	public synchronized void close() {
	}
	
	public SQLiteDatabase getWriteDatabase() {
		return writeDatabase;
	}
	
	public SQLiteDatabase getReadDatabase() {
		return readDatabase;
	}
	
}
