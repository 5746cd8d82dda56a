/*
 * Holds one past order for a history list: identifiers, order type and state, passenger phone,
 * descriptions, long coordinates, call and get times, e-pay and pass-code flags, fare and extra
 * fare. Setters fill it and getters read it back, and toString prints every field. compareTo
 * orders items by callTime read as a number, largest first. The package-level isNumber helper
 * decides where times that do not parse go, both here and in ConciseListItem.
 */
package com.lorvazo.bluebirddriver.data;

import com.lorvazo.bluebirddriver.util.Constant;

import java.io.Serializable;

public class HistoryListItem implements Serializable ,Comparable<HistoryListItem>{
	private static final long serialVersionUID = 8367478769739746980L;
	private String id;
	private int orderId;
	private int type;//订单类型
	private String mdtId;
	private String driverId;
	private int orderState = -1;// -1:offer;0:finished;1:cancelled
	private String passengerPhoneNumber;
	private String description;//目的地描述
	private String callTime;//时间
	private long callLongitudeOn;//出发地经纬度
	private long callLatitudeOn;//出发地经纬度
	private long debuslongitude;
	private long debuslatitude;
	private String desDescription;//目的地描述
	private String detailTime;
	private String getTime;
	private long getLongitudeOn;//目的地经纬度
	private long getLatitudeOn;//目的地经纬度
	
	
	private int epayflag;//是否电子支付订单标识, 1/0表示是否电子支付订单
	private int passcodeflag;//乘车码标识 0表示不支持乘车码，1表示支持乘车码 
	/**
	 * fare and extraFare start at 0 and are kept as separate long values; nothing in this class
	 * adds them together.
	 */
	private long fare = 0;//车费
	private long extraFare = 0;//附加费
	
	public HistoryListItem()
	{
		
	}
	
	public HistoryListItem(String content,String geo)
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
		// Leading zeros are removed, e.g. "0042" gives "42" and "0" gives an empty string. Passing
		// null throws NullPointerException here.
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
		// Any state other than ORDER_FINISH_CANCEL, the default -1 included, maps to "FINISH".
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
	public long getDebuslongitude() {
		return debuslongitude;
	}
	public void setDebuslongitude(long debuslongitude) {
		this.debuslongitude = debuslongitude;
	}
	public long getDebuslatitude() {
		return debuslatitude;
	}
	public void setDebuslatitude(long debuslatitude) {
		this.debuslatitude = debuslatitude;
	}
	public String getDesDescription() {
		return desDescription;
	}
	public void setDesDescription(String desDescription) {
		this.desDescription = desDescription;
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
	public int getEpayflag() {
		return epayflag;
	}
	public void setEpayflag(int epayflag) {
		this.epayflag = epayflag;
	}
	
	public int getPassCodeflag() {
		return passcodeflag;
	}
	public void setPassCodeflag(int passcodeflag) {
		// Each call prints the new value to standard output before storing it.
		System.out.println("setPassCodeflag="+passcodeflag);
		this.passcodeflag = passcodeflag;
	}
	public long getFare() {
		return fare;
	}
	
	public long getExtraFare() {
		return extraFare;
	}
	
	public void setFare(long fare) {
		this.fare = fare;
	}
	
	public void setExtraFare(long extraFare) {
		this.extraFare = extraFare;
	}
	// 按 callTime 降序排列
	@Override
	public int compareTo(HistoryListItem another) {
		// Both callTime values are parsed as numbers, and the larger one sorts first, e.g. "20"
		// before "10". A null or non-numeric value sorts last.
		int i = 0; 
		 try { 
		 if (Double.parseDouble(callTime) > Double.parseDouble(another.getCallTime())) { 
		  return -1;
		 } 
		 else if (Double.parseDouble(callTime) < Double.parseDouble(another.getCallTime())) { 
		  // A smaller callTime here than in the other item gives +1, so this item sorts later.
		  // Equal values, e.g. "5" and "5.0", leave i at 0.
		  i = +1; 
		 } 
		} catch (Exception e) { 
		// Reached when either callTime, e.g. null or "abc", fails to parse; the stack trace is
		// printed on every such comparison. An item with a numeric time then gets -1 against one
		// without, and two unparseable times compare as 0.
		e.printStackTrace(); 
		// An item whose time is missing or not a number sorts after every item with one.
		i = Boolean.compare(isNumber(another.getCallTime()), isNumber(callTime));
		} 
		 return i; 
	}

	/**
	 * Reports whether Double.parseDouble accepts the string. Null, empty or text such as "abc"
	 * give false, while "1e3" or " 12 " give true because the parser trims spaces and accepts
	 * exponents.
	 */
	static boolean isNumber(String time) {
		try {
			Double.parseDouble(time);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		// Lists every field, the passenger phone number included, so that value appears wherever
		// this string is logged.
		return "HistoryListItem [id=" + id + ", orderId=" + orderId
				+ ", type=" + type + ", mdtId=" + mdtId + ", driverId="
				+ driverId + ", orderState=" + orderState
				+ ", passengerPhoneNumber=" + passengerPhoneNumber
				+ ", description=" + description + ", callTime=" + callTime
				+ ", callLongitudeOn=" + callLongitudeOn + ", callLatitudeOn="
				+ callLatitudeOn + ", debuslongitude=" + debuslongitude
				+ ", debuslatitude=" + debuslatitude + ", desDescription="
				+ desDescription + ", detailTime=" + detailTime + ", getTime="
				+ getTime + ", getLongitudeOn=" + getLongitudeOn
				+ ", getLatitudeOn=" + getLatitudeOn + ", epayflag=" + epayflag
				+ ", passcodeflag=" + passcodeflag + ", fare=" + fare
				+ ", extraFare=" + extraFare + "]";
	}
	
	
	
	
}
