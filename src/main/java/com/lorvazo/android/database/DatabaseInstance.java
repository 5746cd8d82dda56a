/*
 * Holds the single SQLite open helper and builds or migrates the database from the tables in the
 * loaded schema. One of the init methods must run before getInstance, which otherwise returns
 * null; with downGrade true the existing database file is deleted first so it is rebuilt from
 * scratch. On first open onCreate creates every table with all its columns and inserts its seed
 * rows; on a version rise onUpgrade drops and recreates each table whose version is above the old
 * database version.
 */
package com.lorvazo.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvazo.android.util.CommonUtil;

import java.util.List;

public class DatabaseInstance extends SQLiteOpenHelper {
	private static DatabaseInstance instance;
	
	/**
	 * Replaced by any non-blank name given to init, and the new name persists for later init
	 * calls.
	 */
	private static String dbName = "R600.db";
	
	public static void init(Context context, String dataBaseName) {
		if(CommonUtil.isBlankString(dataBaseName) == false)
			dbName = dataBaseName;
		instance = new DatabaseInstance(context);
		Log.i("DatabaseInstance", "DatabaseInstance has new a instance,instance=" + instance+" dbName:"+dbName);
	}
	
	public static void init(Context context,String dataBaseName, boolean downGrade) {
		Log.i("DatabaseInstance", "init downGrade=" + downGrade);
		if(CommonUtil.isBlankString(dataBaseName) == false)
			dbName = dataBaseName;
		
		if(downGrade) {
			deleteDatabase(context);
		}
		
		instance = new DatabaseInstance(context);
		Log.i("DatabaseInstance", "DatabaseInstance has new a instance,instance=" + instance+" dbName:"+dbName);
	}
	
	private static boolean deleteDatabase(Context context) {
		Log.i("DatabaseInstance", "deleteDatabase called");
		return context.deleteDatabase(dbName);
	}
	
	public static DatabaseInstance getInstance() {
		return instance;
	}
	
	private DatabaseInstance(Context context) {
		// SQLiteOpenHelper rejects versions below 1, so a schema never loaded (version 0) opens as
		// version 1.
		super(context,dbName,null, DBSchema.getInstance().getVersion() == 0 ? 1:DBSchema.getInstance().getVersion());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DatabaseInstance", "onCreate called");
		List<Table> tables = DBSchema.getInstance().getAllTables();
		for(int i = 0; i< tables.size(); i++) {
			Table table = tables.get(i);
			// Integer.MAX_VALUE as the limit includes every column whatever its version.
			db.execSQL(table.createSQL(Integer.MAX_VALUE));
			
			List<List<Column>> init = table.getInitialValues();
			for(int j = 0; j< init.size(); j++) {
				List<Column> row = init.get(j);
				ContentValues v = new ContentValues();
				for(int k = 0; k<row.size();k++) {
					Column c = row.get(k);
					v.put(c.getName(), c.getValue().toString());
				}
				// insertOrThrow stops creation on a rejected seed row; every value is stored as
				// its string form.
				db.insertOrThrow(table.getName(), null, v);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DatabaseInstance", "onUpgrade called");
		List<Table> tables = DBSchema.getInstance().getAllTables();
		String[] sqls = null;
		for(int j = 0; j < tables.size(); j++){
			Table table=tables.get(j);
			Log.d("DatabaseInstance", "Table="+table.getName()+" oldVersion is: "+oldVersion+" newVersion is: "+newVersion);
			int version = table.getVersion();
			// Only a table changed after the old database version is dropped and recreated,
			// losing its rows.
			if (version > oldVersion){
				Log.d("DatabaseInstance", "update table: "+table.getName());
				sqls = table.updateTableSQL();
			}
			if(sqls != null) {
				for(int i = 0;i<sqls.length;i++) {
					db.execSQL(sqls[i]);
				}
				// Cleared so a later unchanged table does not run this table's statements again.
				sqls = null;
			}
			
		}
	}
}
