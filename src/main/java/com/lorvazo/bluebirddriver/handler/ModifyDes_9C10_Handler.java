/*
 * Reads a new destination from the event and turns its coordinates into signed values. It writes
 * them to the current order in Global, when there is one, and to the "deslonglati" preferences in
 * every case. The current screen's handler is then sent "EVENT_MODIFY_DESTINATION".
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.data.HistoryListItem;

/**
 * Applies a new destination to the current order, stores the signed values in preferences and
 * tells the current screen.
 */
public class ModifyDes_9C10_Handler extends BlueBirdEventHandler {	
	private HistoryListItem item = null;
	/**
	 * Bound to the "deslonglati" preferences on each execute.
	 */
	SharedPreferences mySharedPreferences;
	@Override
	public EventHandler create0(Event e) {
		return new ModifyDes_9C10_Handler();
	}
	
	@Override
	public String name() {
		return "ModifyDes_9C10_Handler";
	}

	
	@Override
	public ExecuteResult execute() {	
		// orderId is parsed from its string form, so either a number or numeric text is accepted.
		Integer orderID = Integer.parseInt(event.getValue("orderId").toString());
		Integer flag = (Integer)event.getValue("flag");
		// A set bit marks a negative coordinate: for example, flag 0x03 makes both factors -1,
		// while 0x00 leaves both at +1.
		int deslatitudeFlag = ((flag & FLAG_LATITUDE) > 0) ? -1 : 1;
		int deslongitudeFlag = ((flag & FLAG_LONGITUDE) > 0) ? -1 : 1;
		String desDescription = (String)event.getValue("desDescription");
		// Both coordinates are unboxed by regainValue below, so they must be present.
		Long deslongitude = (Long) event.getValue("deslongitude");
		Long deslatitude = (Long) event.getValue("deslatitude");
		// The latitude is printed divided by 600000.0, the same scale OrderDetailHandler uses for
		// the device location.
		System.out.println("ModifyDes_9C10_Handler orderID=" + orderID
				+ ", desDescription=" + desDescription
				+ ",deslongitude=" + deslongitude
				+ ", deslatitude=" + deslatitude/600000.0
				);
		
		HistoryListItem currentOrder = Global.getInstance().getCurrentOrder();
		// With no current order, the preferences and the screen message below still go ahead.
		if(currentOrder != null){
			currentOrder.setDesDescription(desDescription);
			currentOrder.setDebuslatitude(regainValue(deslatitude)*deslatitudeFlag);
			currentOrder.setDebuslongitude(regainValue(deslongitude)*deslongitudeFlag);
			System.out.println("1="+currentOrder.getDebuslatitude()+",2="+currentOrder.getDebuslongitude()+",3="+currentOrder.getDesDescription()+"ordid="+currentOrder.getOrderId());
			Global.getInstance().setCurrentOrder(currentOrder);
		}
		
		// The stored values are signed, as the order's own: regainValue and the sign flags applied.
		mySharedPreferences = AppApplication.getApplication().getSharedPreferences("deslonglati", Activity.MODE_PRIVATE); 
		    //实例化SharedPreferences对象   
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		    //实例化SharedPreferences.Editor对象   
		editor.putLong("Debuslongitude", regainValue(deslongitude)*deslongitudeFlag);
		// commit() writes synchronously, so the values are already stored before the screen
		// message is sent.
		editor.putLong("Debuslatitude", regainValue(deslatitude)*deslatitudeFlag);
		editor.putString("DesDescription", desDescription);
		editor.commit();
		
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		// The message has what 0, with the event name as its obj.
		Message message = handler.obtainMessage(0, "EVENT_MODIFY_DESTINATION");
		handler.sendMessage(message);

		return null;
	}
	/**
	 * Bits of "flag" for the destination's latitude and longitude signs.
	 */
	private static final int FLAG_LATITUDE = 0x01;
	private static final int FLAG_LONGITUDE = 0x02;
	
	// Values with any bit above the low 31 set are decremented by one in their low four bytes
	// and have those bytes inverted.
	public static long regainValue(long sourcelong)
	{
		// The mask keeps bits 31 to 63. flag is positive only when bit 63 is clear and some bit
		// from 31 to 62 is set; a negative input returns unchanged.
		long flag= sourcelong & 0xFFFFFFFF80000000l;
		if(flag>0)
		{
			// Example: 0xFFFFFFFF gives bytes 00 00 00 00 FF FF FF FF. The last byte drops to FE,
			// and inversion gives 00 00 00 01, so 1 is returned.
			byte by[] = long2Bytes(sourcelong);
			// A low byte of 0 borrows from the byte above it.
			for (int i = 7; i >= 4 && by[i]-- == 0; i--) {
			}
			// Only bytes 4 to 7, the low 32 bits, are inverted; the upper four bytes keep their
			// value. Example: 0x80000000 borrows through three zero bytes to 7F FF FF FF, which
			// inverts back to 2147483648.
			for(int i=4; i<by.length;i++)
			{
				by[i]= (byte) ~by[i];
			}
			return bytes2Long(by);
		}
		else
		{
			return sourcelong;
		}
	}
	/**
	 * Big-endian: index 0 holds the most significant byte.
	 */
	public static byte[] long2Bytes(long num) {
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}
	
	/**
	 * Inverse of long2Bytes; masking with 0xff stops sign extension of negative bytes.
	 */
	public static long  bytes2Long(byte[] byteNum) {
		long num = 0;
		for (int ix = 0; ix < 8; ++ix) {
			num <<= 8;
			num |= (byteNum[ix] & 0xff);
		}
		return num;
	}
}
