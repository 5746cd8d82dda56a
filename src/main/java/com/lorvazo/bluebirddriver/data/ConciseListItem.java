/*
 * Holds one order entry for a compact list: identifiers, order type and state, passenger phone, a
 * description, call and get times with long coordinates, and an e-pay flag. Setters fill it and
 * getters read it back. The only logic is the driver ID cleanup, the mapping from state to text,
 * and compareTo. compareTo orders items by getTime read as a number, largest first, and reuses
 * HistoryListItem.isNumber when a value does not parse. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.lorvazo.bluebirddriver.data;

import com.lorvazo.bluebirddriver.util.Constant;

import java.io.Serializable;

public class ConciseListItem implements Serializable ,Comparable<ConciseListItem>{
	private static final long serialVersionUID = -8498282290510405227L;
	private String id;
	private int orderId;
	private int type;
	private String mdtId;
	private String driverId;
	private int orderState = -1;// -1:offer;0:finished;1:cancelled
	private String passengerPhoneNumber;
	private String description;//目的地描述
	private String callTime;//时间
	private long callLongitudeOn;//出发地经纬度
	private long callLatitudeOn;//出发地经纬度
	private String detailTime;
	private String getTime;
	private long getLongitudeOn;//目的地经纬度
	private long getLatitudeOn;//目的地经纬度
	
	
	private int epayFlag;//电子支付标识
	/**
	 * Values for epayFlag: FLAG_CASH for cash and FLAG_EPAY for electronic payment. setEpayFlag
	 * does not check that one of these is passed.
	 */
	public static final int FLAG_CASH = 0;
	public static final int FLAG_EPAY = 1;
	public ConciseListItem()
	{
		
	}
	public ConciseListItem(String content,String geo)
	{
	}
	/**
	 * 获取机器主ID
	 */
	public String getId() {
		return id;
	}
	/**
	 * 设置机器主ID
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 获取订单Id
	 */
	public long getOrderId() {
		return orderId;
	}
	/**
	 * 设置订单Id
	 */
	public void setOrderId(int id) {
		this.orderId = id;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMdtId() {
		return mdtId;
	}
	public void setMdtId(String mdtId) {
		this.mdtId = mdtId;
	}
	public String getDriverId() {
		return driverId;
	}
	public void setDriverId(String driverId) {
		// Every leading zero is stripped, e.g. "000123" becomes "123" and "000" becomes an empty
		// string. A null argument throws NullPointerException at this call.
		this.driverId = driverId.replaceFirst("^0+", "");
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public String getOrderStateString()
	{
		// Only ORDER_FINISH_CANCEL gives "CANCELLED"; every other state, including the default -1,
		// gives "FINISH".
		if(orderState == Constant.ORDER_FINISH_CANCEL)
		{
			return "CANCELLED";
		}
		else
		{
			if(orderState == Constant.ORDER_FINISH_JOB_OFF)
			{
				return "FINISH";
			}
			else
			{
				return "FINISH";
			}
		}
	}
	public String getPassengerPhoneNumber() {
		return passengerPhoneNumber;
	}
	public void setPassengerPhoneNumber(String passengerPhoneNumber) {
		this.passengerPhoneNumber = passengerPhoneNumber;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}
	public long getCallLongitudeOn() {
		return callLongitudeOn;
	}
	public void setCallLongitudeOn(long callLongitudeOn) {
		this.callLongitudeOn = callLongitudeOn;
	}
	public long getCallLatitudeOn() {
		return callLatitudeOn;
	}
	public void setCallLatitudeOn(long callLatitudeOn) {
		this.callLatitudeOn = callLatitudeOn;
	}
	public String getDetailTime() {
		return detailTime;
	}
	public void setDetailTime(String detailTime) {
		this.detailTime = detailTime;
	}
	public String getGetTime() {
		return getTime;
	}
	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}
	public long getGetLongitudeOn() {
		return getLongitudeOn;
	}
	public void setGetLongitudeOn(long getLongitudeOn) {
		this.getLongitudeOn = getLongitudeOn;
	}
	public long getGetLatitudeOn() {
		return getLatitudeOn;
	}
	public void setGetLatitudeOn(long getLatitudeOn) {
		this.getLatitudeOn = getLatitudeOn;
	}
	// 按 getTime 降序排列
	@Override
	public int compareTo(ConciseListItem another) {
		// Both getTime values are parsed as numbers, and the larger one sorts first, e.g. "20"
		// before "10". A null or non-numeric value sorts last.
		int i = 0; 
		 // Equal numeric values, e.g. "10" and "10.0", fall through both tests and leave i at 0,
		 // so the two items compare as equal.
		 try { 
		 if (Double.parseDouble(getTime) > Double.parseDouble(another.getGetTime())) { 
		  return -1;
		 } 
		 else if (Double.parseDouble(getTime) < Double.parseDouble(another.getGetTime())) { 
		  i = +1; 
		 } 
		} catch (Exception e) { 
		// The catch runs when either time fails to parse, and prints a stack trace on each such
		// comparison. Boolean.compare then gives -1 when this item has a numeric time and the
		// other does not, and 0 when neither parses.
		e.printStackTrace(); 
		// An item whose time is missing or not a number sorts after every item with one.
		i = Boolean.compare(HistoryListItem.isNumber(another.getGetTime()), HistoryListItem.isNumber(getTime));
		} 
		 return i; 
	}
	public int getEpayFlag()
	{
		return this.epayFlag;
	}
	public void setEpayFlag(int epayFlag)
	{
		this.epayFlag = epayFlag;
	}
	
}
