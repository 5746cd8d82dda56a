/*
 * Builds outgoing Message objects for the "gateway" connection, each with a fresh header and tail.
 * The build methods differ in message id and body values. buildPassThroughBody targets the
 * "passThrough" connection instead and sets no id. setAlarm and setGPS write fields into a message
 * the caller has already built. setGPS reads the pooled "GPS" data and turns hemisphere,
 * coordinates, speed, direction and time into numeric fields.
 */
package com.lorvazo.bluebirddriver.util;

import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.MessageHeader;
import com.lorvazo.android.connection.MessageTail;
import com.lorvazo.android.pool.data.Data;
import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.base.Util;
import com.lorvazo.bluebirddriver.data.GPS;

public class GatewayMessageUtil {
	private static final GatewayMessageUtil instance = new GatewayMessageUtil();
	private GatewayMessageUtil(){
		
	}
	
	public static final GatewayMessageUtil getInstance(){
		return instance;
	}
	private Message createGatewayMessage(){
		Message message = new Message();
		message.setConnectionName(new String[]{"gateway"});
		message.setHeader(new MessageHeader());
		message.setTail(new MessageTail());
		return message;
	}
	public Message buildCommonResponse(Object responseFlowId,Object responseMessageId,Object result){
		Message message = createGatewayMessage();
		message.setMessageId(0x0001);
		// Each argument is cast to Integer, so passing any other type, such as a Long, throws
		// ClassCastException.
		message.putValue("responseFlowId", (Integer)responseFlowId);
		message.putValue("responseMessageId", (Integer)responseMessageId);
		message.putValue("result", (Integer)result);
		return message;
	}
	public Message buildLocationReport(){
		Message message = createGatewayMessage();
		message.setMessageId(0x0200);
		return message;
	}
	public Message buildPassThrough(byte[] dataPackage){
		Message message = createGatewayMessage();
		message.setMessageId(0x0B10);
		// typeId, factoryId and commandType are all fixed at 0x10; only dataPackage varies per
		// call.
		message.putValue("typeId", 0x10);
		message.putValue("factoryId", 0x10);
		message.putValue("commandType", 0x10);
		message.putValue("dataPackage", dataPackage);
		return message;
	}
	public Message buildPassThroughBody(){
		Message message = new Message();
		message.setConnectionName(new String[]{"passThrough"});
		message.setHeader(new MessageHeader());
		message.setTail(new MessageTail());
		return message;
	}
	/**
	 * 设置报警符号
	 * @param message
	 */
	public void setAlarm(Message message){
		// The warning field is always written as 0.
		Long warningSymbol = 0L;
		
		message.putValue("warningSymbol", warningSymbol);
	}
	/**
	 * 设置状态符号
	 * @param message
	 */
	public void setSystemState(Message message){
	}
	/**
	 * 设置GPS信息
	 * @param message
	 */
	public void setGPS(Message message){
		Data data = DataPools.getInstance().getData("GPS");
		// Without GPS data the message still gets the same fields: state 1, zero coordinates,
		// speed and direction, and a six-byte zero time.
		if (data == null){
			message.putValue("state", 1L);
			message.putValue("latitude", 0L);
			message.putValue("longitude", 0L);
			message.putValue("speed", 0);
			message.putValue("direction", 0);
			message.putValue("time", new byte[6]);
		}else {
			GPS gps = (GPS)data;
			
			// Bit 0x02 marks a southern latitude and bit 0x04 a western longitude; a northern,
			// eastern position leaves state at 0.
			long state = 0;
			
			if (gps.isSouth()){
				state = state | 0x02;
			}
			if (!gps.isEast()){
				state = state | 0x04;
			}
			message.putValue("state", state);
			
			System.out.println("befrore convert Longitude..." + (gps.getLongitude() / 100.0));
			System.out.println("befrore convert Latitude..." + (gps.getLatitude() / 100.0));
			
			// Signs are dropped because the hemisphere is already carried in the state bits.
			double longitude = Math.abs(gps.getLongitude());
			double latitude = Math.abs(gps.getLatitude());
			
			// Each coordinate is multiplied by 600000 and truncated to a long; for example, a
			// value of 31.25 becomes 18750000.
			Long base = 600000L;
			
			message.putValue("latitude", (long)(latitude * base));
			message.putValue("longitude", (long)(longitude * base));
			message.putValue("speed",(int) gps.getSpeed());
			// Direction is stored as half of the GPS value, and speed is truncated to an int.
			message.putValue("direction",gps.getDirection()  / 2);
			message.putValue("time", Util.bcdStr2ByteArr(gps.getTime()));
		}
		// Written in both branches, so every message passed to setGPS carries additionalMessages =
		// 0.
		message.putValue("additionalMessages", 0);
	}
}
