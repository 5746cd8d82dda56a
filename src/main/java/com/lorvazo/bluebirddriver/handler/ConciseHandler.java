/*
 * Turns an order event into a ConciseListItem and shows it to the driver. execute() drops an order
 * whose id equals the last one handled, decodes the coordinates with their sign flags, fills the
 * item and posts a runnable to the current activity's handler. On that handler's thread, the item
 * is queued in BidQueueUtil if BidtestActivity is already showing. Otherwise, and only while
 * BidResultHandler's flag is true, the runnable starts BidtestActivity with the item and
 * broadcasts action.desnavi.gone.
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.activity.BidtestActivity;
import com.lorvazo.bluebirddriver.data.ConciseListItem;
import com.lorvazo.bluebirddriver.util.BidQueueUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ConciseHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event e) {
		return new ConciseHandler();	
	}

	@Override
	public String name() {
		return "ConciseHandler";
	}

	ConciseListItem item;
	Intent intent = null;
	Bundle mBundle=null;
	Timer mTimer = null;
	TimerTask mTimerTask=null;    
        
	/**
	 * Static, so all handler instances share it; it stays -1 until the first order is posted. Only
	 * the immediately previous id is kept, so an order that repeats after a different one is
	 * handled again.
	 */
	private static long lastOrderId = -1;
	@Override
	public ExecuteResult execute() {
		// The id is parsed from the value's text, so any numeric type works; a missing value
		// throws.
		Integer orderID = Integer.parseInt(event.getValue("orderID").toString());
		// Runs before the duplicate check, so even a repeated order resets the assignment result
		// to -1.
		Global.getInstance().setAssignmentResult(-1);
		if(lastOrderId == orderID.intValue()){
			//已经显示过了的
			System.err.println(this.name() + " astOrderId == orderID" + " Not show Concise."
					+ " orderID =" +orderID);
			return null;
		}
			Integer orderType = (Integer) event.getValue("orderType");
			Integer flag = (Integer) event.getValue("flag");
			int latitudeFlag = 1, longitudeFlag = 1;
			// Bit 0x01 of flag negates the latitude and bit 0x02 negates the longitude; for
			// example, flag 3 negates both and flag 0 neither.
			if((flag.intValue()&FLAG_LATITUDE) > 0){
				latitudeFlag = -1;
			}
			if((flag.intValue()&FLAG_LONGITUDE) > 0){
				longitudeFlag = -1;
			}
			String orderDescription = (String) event.getValue("orderDescription");
			Long mdtID = (Long) event.getValue("mdtID");
			String driverID = (String) event.getValue("driverID");
			Long longitude=(Long) event.getValue("longitude");
			Long latitude=(Long) event.getValue("latitude");
			// Both times arrive as strings; a non-numeric string throws NumberFormatException out
			// of execute().
			Long callTime = Long.parseLong((String) event.getValue("callTime"));
			Long sendTime = Long.parseLong((String) event.getValue("sendTime"));
			int epayflag = (Integer) event.getValue("epayflag");
			System.out.println("ConciseHandler orderID="+orderID+"," +" "+" description="+orderDescription+", mdtId="+mdtID+", driverId="+driverID);
			System.out.println("ConciseHandler longitude="+longitude+", latitude="+latitude+", callTime="+callTime+", sendTime="+sendTime+" epayflag="+epayflag);
			item = new ConciseListItem();
			item.setId(String.valueOf(orderID));
			item.setOrderId(orderID);
			item.setType(orderType);
			// Each | in the description becomes a line break.
			item.setDescription(orderDescription.replace("|", "\n"));
			item.setMdtId(String.valueOf(mdtID));
			item.setDriverId(driverID);
			// regainValue returns a magnitude, so the sign comes only from these flag multipliers.
			item.setCallLongitudeOn(regainValue(longitude) * longitudeFlag);
			item.setCallLatitudeOn(regainValue(latitude) * latitudeFlag);
			// The year string is prefixed to the parsed time digits; parsing through Long drops
			// any leading zeros first, so "0102" becomes "102".
			item.setCallTime(Global.getYearString()+String.valueOf(callTime));
			item.setDetailTime(Global.getYearString()+String.valueOf(sendTime));
			item.setEpayFlag(epayflag);
			System.out.println("ConciseHandler longitude="+ item.getCallLongitudeOn()+", latitude="+item.getCallLatitudeOn()+", latitudeFlag="+latitudeFlag+", longitudeFlag="+longitudeFlag);
			System.out.println("ConciseHandler callTime="+item.getCallTime() +", orderDescription="+item.getDescription()+", orderID="+item.getOrderId());
			System.out.println("ConciseHandler callTime="+item.getCallTime() +", orderDescription="+item.getDescription()+", orderID="+item.getOrderId());
			mBundle = new Bundle();
			mBundle.putSerializable("ConciseListItem", item);
	    		try {
	    			// Set before posting, so a repeat that arrives before the runnable runs is
	    			// already dropped, even if the runnable then shows nothing.
	    			lastOrderId = orderID.intValue();				
				// The runnable runs on the current handler's thread, so the activity checks and
				// startActivity happen there, not on the event thread. It reads the item and
				// mBundle fields of this instance when it runs.
				AppApplication.getApplication().getCurrentHandler().post(new Runnable() {
						
					@Override
					public void run() {
						Activity activity = AppApplication.getApplication().getCurrentActivity(); 
						// If BidtestActivity is already in front, the item only joins the queue
						// and no new activity starts.
						if(activity != null && activity instanceof BidtestActivity){
							BidQueueUtil.getInstance().offer(item);
							System.out.println(ConciseHandler.this.name()+ "   offer");
						}else{			
							Boolean mresult = BidResultHandler.getBidResultok();
							System.out.println("mresult  =:"+mresult);
							// When the flag is false, the order is neither queued nor shown, yet
							// lastOrderId already holds its id.
							if(mresult){
								BidResultHandler.setEven(false);
								intent = new Intent(AppApplication.getApplication(),BidtestActivity.class);									
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(mBundle);								
								AppApplication.getApplication().startActivity(intent);																
								Intent intent2 = new Intent("action.desnavi.gone");
								AppApplication.getApplication().sendBroadcast(intent2);
							}									
						}		
					}					
				});							
	        
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Bit masks tested against the event's flag value in execute().
	 */
	private static final int FLAG_LONGITUDE = 0x02;
	private static final int FLAG_LATITUDE = 0x01;
	/**
	 * For a value with bit 31 set and its upper 32 bits zero, returns 2^32 minus the value, which
	 * is the magnitude of that 32-bit two's-complement number. For example, 0xFFFFFFFE gives 2 and
	 * 0xFFFFFF00 gives 256, since the byte of 0 borrows from the next byte. Other values are
	 * returned unchanged.
	 */
	public static long regainValue(long value){
        // 0x80000000 is an int literal and widens to 0xFFFFFFFF80000000, so the result is positive
        // only when bit 31 is set and bit 63 is clear.
        if((value & 0x80000000) > 0){//first bit is not 0, need aligned
            byte[] temp = ConciseHandler.long2Bytes(value);
            // A low byte of 0 borrows from the byte above it.
            for (int i = 7; i >= 4 && temp[i]-- == 0; i--) {
            }
            // Flipping the low four bytes after subtracting one negates the 32-bit value; XOR with
            // 0xFFFFFFFF flips all eight bits of each byte.
            for(int i = 4;i < temp.length;i ++){
                temp[i] ^= 0xFFFFFFFF;
            }
            return ConciseHandler.bytes2Long(temp);
        }else{
            return value;
        }
    }

    /**
     * Big-endian: index 0 holds bits 63 to 56 and index 7 holds the lowest byte.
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
	 * Inverse of long2Bytes. Masking with 0xff stops negative bytes from sign-extending over the
	 * bits already shifted in, and exactly eight entries are read.
	 */
	public static long bytes2Long(byte[] byteNum) {
        long num = 0;
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }
}
