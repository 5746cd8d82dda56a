/*
 * Stores per-URL download progress (state, offset and local file) in a table keyed by the URL's
 * string form. addOrUpdateCache writes or refreshes a URL's row, and queryCache reads it back for
 * a known URL. queryUnfinishedCache finds any row in state 2, and clearCache removes a URL's row.
 * Both reads build an HttpDownloadResult from the first matching row and return null when nothing
 * matches.
 */
package com.lorvazo.bluebirddriver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.android.util.HttpDownloadResult;

import java.net.URL;

public class HTTPDownloadCacheDAO extends BaseDatabase{

	public HTTPDownloadCacheDAO(Context context){
		super(context);
	}

    private static final String TABLE="T_DOWNLOAD_RESULT"; 
    private static final String COL_URL="COL_URL"; 
    private static final String COL_STATE="COL_STATE"; 
    private static final String COL_OFFSET="COL_OFFSET"; 
    private static final String COL_FILE="COL_FILE"; 
	
	public HttpDownloadResult queryCache(URL url){
		HttpDownloadResult result=null;
		Cursor cursor=readDatabase.query(TABLE, null, COL_URL+"= ?", new String[]{url.toString()}, null, null,null);
		// With no row for the URL, the caller gets null rather than an empty result object.
		if(cursor.getCount()==0){
			cursor.close();
			return null;
		}
		// Only the first matching row is used. addOrUpdateCache inserts only when no row for the
		// URL exists, so it never adds a second row itself.
		if(cursor.moveToFirst()){
			result=new HttpDownloadResult();
			int state=cursor.getInt(cursor.getColumnIndex(COL_STATE));
			int offset=cursor.getInt(cursor.getColumnIndex(COL_OFFSET));
			String file=cursor.getString(cursor.getColumnIndex(COL_FILE));
			result.setUrl(url);
			result.setFile(file);
			result.setState(state);
			result.setOffset(offset);
			System.out.println("file = "+file+" state = "+state+" offset = "+offset);
		}
		cursor.close();
		return result;
	}
	
	
	
	public HttpDownloadResult queryUnfinishedCache() throws Exception{
		HttpDownloadResult result=null;
		// state 2: download still in progress
		Cursor cursor=readDatabase.query(TABLE, null, COL_STATE+"= 2", null, null, null,null);
		if(cursor.getCount()==0){
			cursor.close();
			return null;
		}
		// If several rows are in state 2, only the first one SQLite returns is resumed.
		if(cursor.moveToFirst()){
			result=new HttpDownloadResult();
			String url=cursor.getString(cursor.getColumnIndex(COL_URL));
			int offset=cursor.getInt(cursor.getColumnIndex(COL_OFFSET));
			String file=cursor.getString(cursor.getColumnIndex(COL_FILE));
			// A stored string that is not a valid URL makes the URL constructor throw, and the
			// throws clause hands that to the caller.
			result.setUrl(new URL(url));
			result.setFile(file);
			// The state is set to 2 directly, since the query filter already guarantees it.
			result.setState(2);
			result.setOffset(offset);
			System.out.println("file = "+file+" url = "+url+" offset = "+offset);
		}
		cursor.close();
		return result;
	}
	
	public void clearCache(URL url){
		// Removes every row whose key equals the URL's string form. This is a no-op when there is
		// none.
		writeDatabase.delete(TABLE, COL_URL +"= ?", new String[]{url.toString()});
	}
	
	public void addOrUpdateCache(HttpDownloadResult result){
		int state=result.getState();
		int offset=result.getOffset();
		String file=result.getFile();
		// The URL's toString() is the row key, so later lookups must use a URL with the same
		// string form to find this row.
		String urlStr=result.getUrl().toString();
		ContentValues values=new ContentValues();
		values.put(COL_STATE, state);
		values.put(COL_FILE, file);
		values.put(COL_OFFSET, offset);
		// The existence check chooses between insert and update. COL_URL is added only for the
		// insert, because the update already matches on it.
		Cursor cursor=readDatabase.query(TABLE, null, COL_URL +"= ?", new String[]{urlStr}, null, null,null);
		if(cursor.getCount()==0){
			values.put(COL_URL, urlStr);
			writeDatabase.insert(TABLE, null, values);
		}else{
			writeDatabase.update(TABLE, values, COL_URL +"= ?", new String[]{urlStr});
		}
		cursor.close();
	}
}
