/*
 * Keeps a per-driver history of orders in a local table, capped at MAX_NUM rows per driver. Driver
 * IDs lose their leading zeros before every lookup and on insert, so "00123" and "123" address the
 * same rows. addOrder either inserts a new order, first evicting one row through getNumber and
 * delete when the driver is at the cap, or updates only the state of an order already stored.
 * queryOrders maps rows back through getHistoryListItem and sorts them. updateFareByOrderId
 * patches the two fare columns of an existing order.
 */
package com.lorvazo.bluebirddriver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.util.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryOrderDao extends BaseDatabase {
	private static final String TAG = "HistoryOrderDao ";
	public static final String TABLE_NAME="T_ORDER_DETAIL";
	/**
	 * SQLite row id, used by delete to remove exactly one row.
	 */
	public static final String COL_ID="_id";
	public static final String COL_ORDER_ID="COL_ORDER_ID";
	public static final String COL_ORDER_TYPE="COL_ORDER_TYPE";
	public static final String COL_MDT_ID="COL_MDT_ID";
	public static final String COL_DRIVER_ID="COL_DRIVER_ID";
	public static final String COL_ORDER_STATE="COL_ORDER_STATE";
	public static final String COL_PASSENGER_PHONENUMBER="COL_PASSENGER_PHONENUMBER";
	public static final String COL_ORDER_DES="COL_ORDER_DES";
	public static final String COL_CALL_LONGITUDE="COL_CALL_LONGITUDE";
	public static final String COL_CALL_LATITUDE="COL_CALL_LATITUDE";
	public static final String COL_ORDER_CALL_TIME="COL_ORDER_CALL_TIME";
	public static final String COL_ORDER_DETAIL_TIME="COL_ORDER_DETAIL_TIME";
	public static final String COL_ORDER_GET_TIME="COL_ORDER_GET_TIME";
	public static final String COL_ORDER_GET_LONGITUDE="COL_ORDER_GET_LONGITUDE";
	public static final String COL_ORDER_GET_LATITUDE="COL_ORDER_GET_LATITUDE";
	public static final String COL_DES_GET_LONGITUDE="COL_DES_GET_LONGITUDE";
	public static final String COL_DES_GET_LATITUDE="COL_DES_GET_LATITUDE";
	public static final String COL_DES_DES="COL_DES_DES";
	public static final String COL_EPAY_FLAG="COL_EPAY_FLAG";
	public static final String COL_PASSCODE_FLAG="COL_PASSCODE_FLAG";
	public static final String COL_FARE = "COL_FARE";
	public static final String COL_EXTRA_FARE = "COL_EXTRA_FARE";
	/**
	 * Per-driver row cap. addOrder deletes one row whenever the count is at least 40 before
	 * inserting, so a driver with 40 rows still has 40 afterwards.
	 */
	private static final int MAX_NUM=40;
	
	public HistoryOrderDao(Context context) {
		super(context);
	}
	/**
	 * Counts the stored rows for a driver. The ID is normalised the same way as on insert, so
	 * "0042" counts the rows stored as "42". An ID of only zeros becomes the empty string.
	 */
	private long getNumber(String driverId) {
		driverId = driverId.replaceFirst( "^0+", "");
		long number = 0;
		Cursor cursor = readDatabase.rawQuery("select count(*) from " + TABLE_NAME
				+ " where " + COL_DRIVER_ID + "=?", new String[]{driverId});
        // A count(*) query yields one row, and column 0 holds the count.
        if(cursor.getCount() > 0){
        	cursor.moveToFirst();
        	number = cursor.getLong(0);
        }
		cursor.close();
		return number;
	}
	
	/**
	 * Removes one row of the driver's history, whichever row SQLite returns first for the driver
	 * (no ORDER BY is given), and returns its _id.
	 */
	private long delete(String driverId) {
		driverId = driverId.replaceFirst( "^0+", "");
		Cursor cursor = readDatabase.rawQuery("select * from " + TABLE_NAME
				+ " where " + COL_DRIVER_ID + "=?"
				+ " Limit 1", new String[]{driverId});
		// This assumes at least one row exists for the driver. addOrder only calls it after
		// getNumber reported at least MAX_NUM rows.
		cursor.moveToFirst();
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.close();
		writeDatabase.beginTransaction();
		writeDatabase.delete(TABLE_NAME, "_id=" + _id, null);
		writeDatabase.setTransactionSuccessful();
		writeDatabase.endTransaction();
		return _id;
	}
	public List<HistoryListItem> queryOrders(String driver) {
		// Normalised like the stored value, so padded and unpadded IDs return the same history.
		driver = driver.replaceFirst( "^0+", "");
		List<HistoryListItem> orderList = new ArrayList<HistoryListItem>();
		Cursor cursor = readDatabase.query(TABLE_NAME, null, COL_DRIVER_ID+"=?", new String[]{driver}, null, null, null);
		// With no rows, an empty list is returned, never null.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return orderList;
		} else {
			cursor.moveToFirst();
			do {
				HistoryListItem order = getHistoryListItem(cursor);
				orderList.add(order);
			} while (cursor.moveToNext());
			cursor.close();
			// Orders are put in HistoryListItem's natural ordering before being returned.
			Collections.sort(orderList);
		}
		return orderList;
	}
	/**
	 * Synchronized so that two calls on the same instance cannot interleave their check-then-write
	 * steps. For example, two calls for a driver at the cap could otherwise both evict a row, or
	 * both insert the same order.
	 */
	public synchronized void addOrder(HistoryListItem order){
		// The existence check goes by order ID alone, regardless of driver.
		Cursor cursor = readDatabase.query(TABLE_NAME, null, COL_ORDER_ID + " = " + "'" + order.getOrderId() + "'", null, null, null, null);
		if(cursor.getCount() > 0){
			cursor.close();
			// For an order already stored, only its state changes, and only when the new state
			// equals one of these two constants. All other fields, and updates to any other state,
			// are ignored.
			if(order.getOrderState() == Constant.ORDER_FINISH_JOB_OFF
					|| order.getOrderState() == Constant.ORDER_FINISH_CANCEL){
				ContentValues values = new ContentValues();
				values.put(COL_ORDER_STATE, order.getOrderState());
				// The result is the number of rows updated, which is logged for tracing.
				long result = writeDatabase.update(TABLE_NAME, values, COL_ORDER_ID + "=?", new String[]{String.valueOf(order.getOrderId())});
				System.out.println(TAG + "addOrder1 writeDatabase.update result=" + result + " order=" + order);
			}
		}else{
			cursor.close();
			// keep at most MAX_NUM orders per driver
			if(getNumber(order.getDriverId()) >= MAX_NUM)
				delete(order.getDriverId());
			ContentValues values = new ContentValues();
			values.put(COL_ORDER_ID, order.getOrderId());
			values.put(COL_ORDER_TYPE, order.getType());
			values.put(COL_MDT_ID, order.getMdtId());
			// stored without leading zeros, as the lookups match it
			values.put(COL_DRIVER_ID, order.getDriverId().replaceFirst("^0+", ""));
			values.put(COL_ORDER_STATE, order.getOrderState());
			values.put(COL_PASSENGER_PHONENUMBER, order.getPassengerPhoneNumber());
			values.put(COL_ORDER_DES, order.getDescription());
			values.put(COL_CALL_LONGITUDE, order.getCallLongitudeOn());
			values.put(COL_CALL_LATITUDE, order.getCallLatitudeOn());
			values.put(COL_ORDER_CALL_TIME, order.getCallTime());
			values.put(COL_ORDER_DETAIL_TIME, order.getDetailTime());
			values.put(COL_ORDER_GET_TIME, order.getGetTime());
			values.put(COL_ORDER_GET_LONGITUDE, order.getGetLongitudeOn());
			values.put(COL_ORDER_GET_LATITUDE, order.getGetLatitudeOn());
			values.put(COL_DES_GET_LONGITUDE, order.getDebuslongitude());
			values.put(COL_DES_GET_LATITUDE, order.getDebuslatitude());
			values.put(COL_DES_DES, order.getDesDescription());
			values.put(COL_EPAY_FLAG, order.getEpayflag());
			values.put(COL_PASSCODE_FLAG, order.getPassCodeflag());
			values.put(COL_FARE, order.getFare());
			values.put(COL_EXTRA_FARE, order.getExtraFare());
			long result = writeDatabase.insert(TABLE_NAME, null, values);
			System.out.println(TAG + "addOrder2 writeDatabase.insert result=" + result + " orderId=" + order.getOrderId());
		}
	}
	/**
	 * Overwrites both fare columns of the order with this ID. It returns the number of rows
	 * changed, which is 0 when the order is not stored. A null orderID becomes the string "null"
	 * and so matches nothing.
	 */
	public int updateFareByOrderId(Integer orderID, long fare, long extraFare){
		ContentValues values = new ContentValues();
		values.put(COL_FARE, fare);
		values.put(COL_EXTRA_FARE, extraFare);
		return writeDatabase.update(TABLE_NAME, values, COL_ORDER_ID+"=?", new String[]{String.valueOf(orderID)});
	}
	/**
	 * Builds an item from the row the cursor is currently on, without moving it, so the caller
	 * does the positioning. Columns are looked up by name, so their order in the table does not
	 * matter.
	 */
	private HistoryListItem getHistoryListItem(Cursor cursor){
		int orderId = cursor.getInt(cursor.getColumnIndex(COL_ORDER_ID));
		int orderType = cursor.getInt(cursor.getColumnIndex(COL_ORDER_TYPE));
		String mdtId = cursor.getString(cursor.getColumnIndex(COL_MDT_ID));
		String driverId = cursor.getString(cursor.getColumnIndex(COL_DRIVER_ID));
		int orderState = cursor.getInt(cursor.getColumnIndex(COL_ORDER_STATE));
		String phoneNumber = cursor.getString(cursor.getColumnIndex(COL_PASSENGER_PHONENUMBER));
		String orderDescription = cursor.getString(cursor.getColumnIndex(COL_ORDER_DES));
		// Coordinates and fares are read back as int values, matching the int setters on
		// HistoryListItem.
		int callLongitude = cursor.getInt(cursor.getColumnIndex(COL_CALL_LONGITUDE));
		int callLatitude = cursor.getInt(cursor.getColumnIndex(COL_CALL_LATITUDE));
		String orderCallTime = cursor.getString(cursor.getColumnIndex(COL_ORDER_CALL_TIME));
		String orderDetailTime = cursor.getString(cursor.getColumnIndex(COL_ORDER_DETAIL_TIME));
		String orderGetTime = cursor.getString(cursor.getColumnIndex(COL_ORDER_GET_TIME));
		int orderGetLongitude = cursor.getInt(cursor.getColumnIndex(COL_ORDER_GET_LONGITUDE));
		int orderGetLatitude = cursor.getInt(cursor.getColumnIndex(COL_ORDER_GET_LATITUDE));
		String desDescription = cursor.getString(cursor.getColumnIndex(COL_DES_DES));
		int desGetLongitude = cursor.getInt(cursor.getColumnIndex(COL_DES_GET_LONGITUDE));
		int desGetLatitude = cursor.getInt(cursor.getColumnIndex(COL_DES_GET_LATITUDE));
		int epayFlag = cursor.getInt(cursor.getColumnIndex(COL_EPAY_FLAG));
		int passcodeflag = cursor.getInt(cursor.getColumnIndex(COL_PASSCODE_FLAG));
		int fare = cursor.getInt(cursor.getColumnIndex(COL_FARE));
		int extraFare = cursor.getInt(cursor.getColumnIndex(COL_EXTRA_FARE));
		// Each column maps to the setter paired with its getter in addOrder, so a stored order
		// reads back with the same field values.
		HistoryListItem order = new HistoryListItem();
		order.setOrderId(orderId);
		order.setType(orderType);
		order.setPassengerPhoneNumber(phoneNumber);
		order.setDescription(orderDescription);
		order.setMdtId(mdtId);
		order.setDriverId(driverId);
		order.setOrderState(orderState);
		order.setCallLongitudeOn(callLongitude);
		order.setCallLatitudeOn(callLatitude);
		order.setCallTime(orderCallTime);
		order.setDetailTime(orderDetailTime);
		order.setGetLongitudeOn(orderGetLongitude);
		order.setGetLatitudeOn(orderGetLatitude);
		order.setGetTime(orderGetTime);
		order.setDesDescription(desDescription);
		order.setDebuslongitude(desGetLongitude);
		order.setDebuslatitude(desGetLatitude);
		order.setEpayflag(epayFlag);
		order.setPassCodeflag(passcodeflag);
		order.setFare(fare);
		order.setExtraFare(extraFare);
		
		return order;
	}
}
