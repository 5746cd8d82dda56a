/*
 * Keeps a list of named phone numbers in a local table and hands it back as maps. queryAdapterList
 * reads every row into maps keyed "name" and "phone". updateList takes maps with the same keys and
 * replaces the whole table inside one transaction, so each method's output fits the other's input.
 */
package com.lorvazo.bluebirddriver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorvazo.android.database.BaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterPhoneListDAO extends BaseDatabase {
	private static final String TABLE="T_CENTER_PHONE_LIST";
	private static final String COL_NAME="COL_NAME";
	private static final String COL_NUMBER="COL_NUMBER";
	private static final String TAG=CenterPhoneListDAO.class.getSimpleName();
	
	public CenterPhoneListDAO(Context context) {
		super(context);
	}
	
	public List<Map<String,String>> queryAdapterList(){
		List<Map<String,String>> data=new ArrayList<Map<String,String>>();
		// Null selection and null columns return every row with all columns, in the order SQLite
		// yields them.
		Cursor cursor=readDatabase.query(TABLE,null, null, null, null, null, null);
		while(cursor.moveToNext()){
			Map<String,String> map=new HashMap<String,String>();
			// The "name" and "phone" keys must match the keys updateList reads, or the lists stop
			// round-tripping.
			map.put("name", cursor.getString(cursor.getColumnIndex(COL_NAME)));
			map.put("phone", cursor.getString(cursor.getColumnIndex(COL_NUMBER)));
			data.add(map);
		}
		cursor.close();
		return data;
	}
	
	public void updateList(List<Map<String,String>> data){
		// The delete and all the inserts share this transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back, and the old rows, delete included,
		// stay as they were.
		writeDatabase.beginTransaction();
		try {
			// Every existing row is removed first, so afterwards the table holds exactly the given
			// list. An empty list leaves the table empty.
			writeDatabase.delete(TABLE, null,null);
			for(Map<String,String> map:data){
				ContentValues values=new ContentValues();
				values.put(COL_NAME, map.get("name"));
				values.put(COL_NUMBER, map.get("phone"));
				writeDatabase.insert(TABLE, null, values);
				Log.i(TAG,String.format("insert data : %s %s", values.get(COL_NAME),values.get(COL_NUMBER)));
			}
			writeDatabase.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			writeDatabase.endTransaction();
		}
	}
}
