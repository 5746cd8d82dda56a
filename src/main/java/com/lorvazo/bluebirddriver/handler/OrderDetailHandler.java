/*
 * Turns an order-detail event into a HistoryListItem with signed coordinates, times, payment flags
 * and the device location. For assigned orders it first confirms the order and waits up to 120 s
 * for Global's assignment result; only result 0 lets it go on. An order whose description differs
 * from the current one becomes Global's current order, raises a notification when the app is in
 * the background, and is announced to the screen. A confirmation is then sent for any order that
 * is not assigned. An exception anywhere is printed and the handler returns null.
 */
package com.lorvazo.bluebirddriver.handler;

import android.location.Location;
import android.os.Handler;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailHandler extends BlueBirdEventHandler {
	/**
	 * Sign bits in "flag": the low bits for the pickup coordinates and 0x10/0x20 for the
	 * destination.
	 */
	private static final int FLAG_LATITUDE = 0x01;
	private static final int FLAG_LONGITUDE = 0x02;
	private static final int FLAG_DESLATITUDE = 0x10;
	private static final int FLAG_DESLONGITUDE = 0x20;
	/**
	 * Order type that takes the confirm-and-wait path.
	 */
	private static final int ORDER_TYPE_ASSIGN = 2;

	@Override
	public EventHandler create0(Event e) {
		return new OrderDetailHandler();
	}

	@Override
	public String name() {
		return "OrderDetailHandler";
	}

	/**
	 * Used for the item's get time, as 14 digits from year to seconds.
	 */
	DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public ExecuteResult execute() {
		System.out.println(name());
		try {
			// Parsed from its string form, so either a number or numeric text is accepted.
			Integer orderID = Integer.parseInt(event.getValue("orderID")
					.toString());
			Integer orderType = (Integer) event.getValue("orderType");
			Integer flag = (Integer) event.getValue("flag");
			// A set bit gives -1: for example, flag 0x11 negates both the pickup and the
			// destination latitude.
			int latitudeFlag = ((flag & FLAG_LATITUDE) > 0) ? -1 : 1;
			int longitudeFlag = ((flag & FLAG_LONGITUDE) > 0) ? -1 : 1;
			int deslatitudeFlag = ((flag & FLAG_DESLATITUDE) > 0) ? -1 : 1;
			int deslongitudeFlag = ((flag & FLAG_DESLONGITUDE) > 0) ? -1 : 1;
			String passengerPhoneNumber = (String) event
					.getValue("passengerPhoneNumber"); // 乘客电话号码
			String orderDescription = (String) event
					.getValue("orderDescription"); // 订单描述

			Long mdtID = (Long) event.getValue("mdtID");
			String driverID = (String) event.getValue("driverID");

			Long longitude = (Long) event.getValue("longitude");
			Long latitude = (Long) event.getValue("latitude");
			Long debuslongitude = (Long) event.getValue("debuslongitude");
			Long debuslatitude = (Long) event.getValue("debuslatitude");
			String desDescription = (String) event.getValue("desDescription");
			// Both times arrive as numeric text; text that does not parse ends in the catch below.
			Long callTime = Long.parseLong((String) event.getValue("callTime"));
			Long sendTime = Long.parseLong((String) event.getValue("sendTime"));
			// Value 0 leads to the passcode flag being set to 1 below.
			int epayflag = (Integer) event.getValue("epayflag"); // 0
																	// 现金订单(passcode)

			System.out.println("OrderDetailHandler orderID=" + orderID
					+ ", phoneNumber=" + passengerPhoneNumber + ", description="
					+ orderDescription + ", mdtId=" + mdtID + ", driverId="
					+ driverID + ",  desDescription=" + desDescription
					);
			System.out.println("OrderDetailHandler longitude=" + longitude
					+ ", latitude=" + latitude 
					+ ",  debuslongitude="
					+ debuslongitude 
					+ ",debuslatitude="
					+ (debuslatitude == null ? null : debuslatitude/600000.0)
					+ ", callTime=" + callTime
					+ ", sendTime=" + sendTime+",epayflag="+epayflag);

			if (orderType == ORDER_TYPE_ASSIGN) {
				HistoryListItem currentOrder = Global.getInstance()
						.getCurrentOrder();
				// Descriptions are compared with '|' changed to newlines, as the item stores them.
				// A repeat of the current order is not confirmed again.
				if (currentOrder == null|| !currentOrder.getDescription().equals(
								orderDescription.replace("|", "\n"))) {
					Message messageOk = PassThroughMessageUtil.getInstance()
							.buildOrderDetailConfirmed(orderID);
					Connections.getInstance().send(messageOk);
				}
				// Wait up to 240 * 500 ms for an assignment result
				int k;
				// Polls every 500 ms; results 0, 1 and 2 end the wait, and any other value, such
				// as -1, keeps it going.
				for (k = 0; k < 240; k++) {
					if (Global.getInstance().getAssignmentResult() == 0) {
						break;
					}
					if (Global.getInstance().getAssignmentResult() == 1) {
						break;
					}
					if (Global.getInstance().getAssignmentResult() == 2) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// After 240 polls, about 120 s, the order is dropped without building an item.
				if (k >= 240) {

					return null;

				}
				// Results 1 and 2 end handling; 0 is reset to -1 so the next assignment waits
				// again.
				if (Global.getInstance().getAssignmentResult() == 1) {
					return null;
				} else if (Global.getInstance().getAssignmentResult() == 2) {
					return null;
				} else if (Global.getInstance().getAssignmentResult() == 0) {
					Global.getInstance().setAssignmentResult(-1);
				}
			}

			HistoryListItem item = new HistoryListItem();
			item.setId(String.valueOf(orderID));
			item.setOrderId(orderID);
			item.setType(orderType);
			item.setPassengerPhoneNumber(passengerPhoneNumber);
			item.setDescription(orderDescription.replace("|", "\n"));
			item.setMdtId(String.valueOf(mdtID));
			item.setDriverId(driverID);
			// Pickup coordinates go through regainValue and then take the sign from flag, as the
			// destination does.
			item.setCallLongitudeOn(regainValue(longitude) * longitudeFlag);
			item.setCallLatitudeOn(regainValue(latitude) * latitudeFlag);
			// The destination is set only when all three values came with the event.
			if(debuslongitude!=null && debuslatitude!= null && desDescription!=null){
				item.setDebuslongitude(regainValue(debuslongitude) * deslongitudeFlag);
				item.setDebuslatitude(regainValue(debuslatitude) * deslatitudeFlag);
				item.setDesDescription(desDescription.replace("|", "\n"));
			}
			// The year from Global is put in front of the numeric time text.
			item.setCallTime(Global.getYearString() + String.valueOf(callTime));
			item.setDetailTime(Global.getYearString() + String.valueOf(sendTime));
			item.setEpayflag(epayflag);
			// Cash orders are marked as having the passcode already entered.
			if (epayflag == 0) {
				System.out.println(name()+" 现金订单设为已经输入passcode");
				item.setPassCodeflag(1);
			} else {
				item.setPassCodeflag(0);
			}

			System.out.println("OrderDetailHandler longitude="
					+ item.getCallLongitudeOn() + ", latitude="
					+ item.getCallLatitudeOn() + ", latitudeFlag="
					+ latitudeFlag);
			System.out.println("Debuslongitude  :"+item.getDebuslatitude()+"   Debuslatitude  :"+item.getDebuslongitude());
			Location location = Global.getInstance().getLocation();
			// Without a location fix, the get position is stored as 0, 0.
			if (location == null) {
				item.setGetLatitudeOn(0);
				item.setGetLongitudeOn(0);
			} else {
				// In 1/600000 degree, as the order's own coordinates.
				item.setGetLongitudeOn((long) (location.getLongitude()*10000*60));
				// Example: a latitude of 31.2 degrees gives 31.2 * 600000 = 18720000.
				item.setGetLatitudeOn((long) (location.getLatitude()*10000*60));
			}

			item.setGetTime(format.format(new Date()));

			{
				HistoryListItem currentOrder = Global.getInstance()
						.getCurrentOrder();
				// The current order is fetched again, since it may have changed during the wait
				// above.
				if (currentOrder == null
						|| !currentOrder.getDescription().equals(
								item.getDescription())) {
					Global.getInstance().setCurrentOrder(item);
					// The notification is raised only when this package is not running in the
					// foreground.
					if (!Global.isRunningForeground("com.lorvazo.bluebirddriver")) {
						Global.getInstance().showNotify(AppApplication.getApplication().getResources().
								getString(R.string.notify));
					}
					Handler handler = AppApplication.getApplication()
							.getCurrentHandler();
					android.os.Message message = handler.obtainMessage(0,
							"EVENT_RECEIVE_ORDER");
					handler.sendMessage(message);
					// Assigned orders were already confirmed before the wait, so only other types
					// are confirmed here.
					if (orderType != ORDER_TYPE_ASSIGN) {
						Message messageOk = PassThroughMessageUtil
								.getInstance().buildOrderDetailConfirmed(
										orderID);
						Connections.getInstance().send(messageOk);
					}
				}
			}
		} catch (Exception e) {
			// Any failed cast, parse or null value ends here, and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	// Values with any bit above the low 31 set are decremented by one in their low four bytes
	// and have those bytes inverted.
	public static long regainValue(long sourcelong)
	{
		// The mask keeps bits 31 to 63. flag is positive only when bit 63 is clear and some bit
		// from 31 to 62 is set; negative input returns unchanged.
		long flag= sourcelong & 0xFFFFFFFF80000000l;
		if(flag>0)
		{
			// Example: 0xFFFFFFFF gives bytes 00 00 00 00 FF FF FF FF. The last byte becomes FE,
			// and inversion gives 00 00 00 01, so 1 is returned.
			byte by[] = long2Bytes(sourcelong);
			// A low byte of 0 borrows from the byte above it.
			for (int i = 7; i >= 4 && by[i]-- == 0; i--) {
			}
			// Only the low four bytes are inverted. Example: 0x80000000 borrows to 7F FF FF FF and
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
	 * Big-endian: index 0 is the most significant byte.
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
	 * Inverse of long2Bytes; masking with 0xff stops negative bytes from sign-extending.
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
