/*
 * Carries one taxi order as a flat set of fields, filled either through setters after the
 * no-argument constructor or in one pass from a JSONObject. The JSON constructor passes the object
 * to BaseEntity first, then reads each field through the inherited get*Value helpers. The two
 * address-source enums are parsed by name and keep their defaults when parsing throws. Besides
 * accessors, the class builds a readable summary in toString and splits dispatchingServerId on
 * commas, exposed both as a count and as an array.
 */
package com.lorvazo.android.scp.pad.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;
import com.lorvazo.android.sc.taxi.entity.TaxiReservedOrder;

import java.util.Date;

import org.json.JSONObject;

/**
 * Instances are mutable and not synchronized, and no setter checks its argument, so null, negative
 * or out-of-range values are stored as given.
 */
public class TaxiOrderForPad extends BaseEntity {

	/**
	 * Starts as an empty string, so an object built with the no-argument constructor never holds
	 * null here; the JSON constructor replaces it with whatever getStringValue returns for
	 * "orderCase".
	 */
	private String orderCase = "";

	/**
	 * Boxed Integer, unlike int fields such as retryCount or version, so it can stay null when no
	 * id has been set.
	 */
	private Integer id;
	
	private Integer dispatchOrderId;
	
	private String passengerName;
	
	/**
	 * Is true for objects built without JSON; the JSON constructor always overwrites it with the
	 * getBooleanValue result for "male".
	 */
	private boolean male = true;
	
	private String mobilePhone;
	
	private String pickupAddress;
	
	private String destination;
	
	private Date taxiRequestTime;
	
	/**
	 * pickupLa and pickupLo form one pair, as do destinationLa/destinationLo,
	 * actualPickupLa/actualPickupLo and taxiLa/taxiLo; as primitive doubles each reads 0.0 until
	 * set, so an unset pair cannot be told apart from a stored 0.0.
	 */
	private double pickupLa;
	
	private double pickupLo;
	
	private double destinationLa;
	
	private double destinationLo;
	
	private double actualPickupLa;
	
	private double actualPickupLo;
	
	/**
	 * toString calls toString() on this field, so it has to be non-null whenever the object is
	 * printed; the empty-string default meets that for the no-argument constructor, but the JSON
	 * constructor and setOrderStatus can replace it.
	 */
	private String orderStatus = "";
	
	private int retryCount = 0;
	
	private String taxiNumber;
	
	private String driverName;
	
	private String driverPhone;
	
	private Integer userId;
	
	/**
	 * Holds one id or several ids joined by commas, which getDispatchingServerCount and
	 * getDispatchingServerIds split on ",". The "Unknown" default counts as one id, so an order
	 * built without JSON reports a count of 1.
	 */
	private String dispatchingServerId = "Unknown";
	
	private String cityArea;
	
	private Date createdTime;
	
	private Date dispatchTime;
	
	private Date cancelledTime;
	
	private Date pickupTime;
	
	private Date orderAcceptedTime;
	
	private Date noOfferTime;
	
	private String note;
	
	private double taxiLa;
	
	private double taxiLo;
	
	/**
	 * Both address sources start at USER_INPUT; these initializers run after super(json) and
	 * before the constructor body, so their values are already in place when a parse below throws.
	 */
	private TaxiReservedOrder.AddressSource pickupAddressSource = TaxiReservedOrder.AddressSource.USER_INPUT;
	
	private TaxiReservedOrder.AddressSource destinationAddressSource = TaxiReservedOrder.AddressSource.USER_INPUT;
	
	private double estimatedDistance;

	private double estimatedFee;
	
	private int estimatedTimeInMinutes;
	
	private String apikey;
	
	private String flashColor;
	
	private String driverBusinessId;
	
	private String bidDispatchingServerId;
	
	private int version;
	
	private int biddingAddedFee;
	
	private Integer rating;
	
	private int orderValue;
	
	private Integer driverId;
	
	private Integer groupId;

	private String orderType;
	
	private String roomNum;

	public String getOrderCase() {
		return orderCase;
	}

	public void setOrderCase(String orderCase) {
		this.orderCase = orderCase;
	}

	/**
	 * Builds an empty order: the cast selects the JSONObject-taking super constructor for the null
	 * argument, and every field keeps its initializer value or the Java default (null, 0, 0.0,
	 * false).
	 */
	public TaxiOrderForPad() {
		super((JSONObject)null);
	}
	
	/**
	 * Each key is a string literal, not derived from the field name, so renaming a field leaves
	 * the JSON key it is read from unchanged, and a key spelled differently from the payload
	 * simply yields whatever the helper returns for a missing key.
	 */
	public TaxiOrderForPad(JSONObject json) {
		super(json);
		orderCase=getStringValue("orderCase", json);
		id = getIntegerValue("id", json);
		dispatchOrderId = getIntegerValue("dispatchOrderId", json);
		passengerName = getStringValue("passengerName", json);
		male = getBooleanValue("male", json);
		mobilePhone = getStringValue("mobilePhone", json);
		pickupAddress = getStringValue("pickupAddress", json);
		// Enum.valueOf needs the exact constant name. A missing or unknown name keeps the
		// USER_INPUT default.
		try {
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException for a null one; catching RuntimeException covers both, and also
			// anything thrown by getStringValue itself, since that call sits inside the try.
			pickupAddressSource = TaxiReservedOrder.AddressSource.valueOf(getStringValue("pickupAddressSource", json));
		} catch (RuntimeException e) {
		}
		destination = getStringValue("destination", json);
		try {
			destinationAddressSource = TaxiReservedOrder.AddressSource.valueOf(getStringValue("destinationAddressSource", json));
		} catch (RuntimeException e) {
		}
		taxiRequestTime = getDateValue("taxiRequestTime", json);
		pickupLa = getDoubleValue("pickupLa", json);
		pickupLo = getDoubleValue("pickupLo", json);
		destinationLa = getDoubleValue("destinationLa", json);
		destinationLo = getDoubleValue("destinationLo", json);
		actualPickupLa = getDoubleValue("actualPickupLa", json);
		actualPickupLo = getDoubleValue("actualPickupLo", json);
		orderStatus = getStringValue("orderStatus", json);
		retryCount = getIntegerValue("retryCount", json);
		taxiNumber = getStringValue("taxiNumber", json);
		driverName = getStringValue("driverName", json);
		driverPhone = getStringValue("driverPhone", json);
		userId = getIntegerValue("userId", json);
		// Replaces the "Unknown" default, so after JSON construction the server count depends only
		// on what getStringValue returns for this key.
		dispatchingServerId = getStringValue("dispatchingServerId", json);
		cityArea = getStringValue("cityArea", json);
		createdTime = getDateValue("createdTime", json);
		dispatchTime = getDateValue("dispatchTime", json);
		cancelledTime = getDateValue("cancelledTime", json);
		pickupTime = getDateValue("pickupTime", json);
		orderAcceptedTime = getDateValue("orderAcceptedTime", json);
		noOfferTime = getDateValue("noOfferTime", json);
		note = getStringValue("note", json);
		taxiLa = getDoubleValue("taxiLa", json);
		taxiLo = getDoubleValue("taxiLo", json);
		estimatedDistance = getDoubleValue("estimatedDistance", json);
		estimatedFee = getDoubleValue("estimatedFee", json);
		estimatedTimeInMinutes = getIntegerValue("estimatedTimeInMinutes", json);
		apikey = getStringValue("apikey", json);
		flashColor = getStringValue("flashColor", json);
		driverBusinessId = getStringValue("driverBusinessId", json);
		bidDispatchingServerId = getStringValue("bidDispatchingServerId", json);
		version = getIntegerValue("version", json);
		biddingAddedFee = getIntegerValue("biddingAddedFee", json);
		rating = getIntegerValue("rating", json);
		orderValue = getIntegerValue("orderValue", json);
		driverId = getIntegerValue("driverId", json);
		groupId = getIntegerValue("groupId", json);
		orderType= getStringValue("orderType", json);
		roomNum=getStringValue("roomNum", json);
	}

	
	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public Integer getDispatchOrderId() {
		return dispatchOrderId;
	}


	public void setDispatchOrderId(Integer dispatchOrderId) {
		this.dispatchOrderId = dispatchOrderId;
	}


	public String getPassengerName() {
		return passengerName;
	}


	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}


	public boolean isMale() {
		return male;
	}


	public void setMale(boolean male) {
		this.male = male;
	}


	public String getMobilePhone() {
		return mobilePhone;
	}


	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}


	public String getPickupAddress() {
		return pickupAddress;
	}


	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}


	public String getDestination() {
		return destination;
	}


	public void setDestination(String destination) {
		this.destination = destination;
	}


	public Date getTaxiRequestTime() {
		return taxiRequestTime;
	}


	public void setTaxiRequestTime(Date taxiRequestTime) {
		this.taxiRequestTime = taxiRequestTime;
	}


	public double getPickupLa() {
		return pickupLa;
	}


	public void setPickupLa(double pickupLa) {
		this.pickupLa = pickupLa;
	}


	public double getPickupLo() {
		return pickupLo;
	}


	public void setPickupLo(double pickupLo) {
		this.pickupLo = pickupLo;
	}


	public double getDestinationLa() {
		return destinationLa;
	}


	public void setDestinationLa(double destinationLa) {
		this.destinationLa = destinationLa;
	}


	public double getDestinationLo() {
		return destinationLo;
	}


	public void setDestinationLo(double destinationLo) {
		this.destinationLo = destinationLo;
	}


	public double getActualPickupLa() {
		return actualPickupLa;
	}


	public void setActualPickupLa(double actualPickupLa) {
		this.actualPickupLa = actualPickupLa;
	}


	public double getActualPickupLo() {
		return actualPickupLo;
	}


	public void setActualPickupLo(double actualPickupLo) {
		this.actualPickupLo = actualPickupLo;
	}


	public String getOrderStatus() {
		return orderStatus;
	}


	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}


	public int getRetryCount() {
		return retryCount;
	}


	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}


	public String getTaxiNumber() {
		return taxiNumber;
	}


	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}


	public String getDriverName() {
		return driverName;
	}


	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}


	public String getDriverPhone() {
		return driverPhone;
	}


	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}


	public Integer getUserId() {
		return userId;
	}


	public void setUserId(Integer userId) {
		this.userId = userId;
	}


	public String getDispatchingServerId() {
		return dispatchingServerId;
	}


	public void setDispatchingServerId(String dispatchingServerId) {
		this.dispatchingServerId = dispatchingServerId;
	}


	public String getCityArea() {
		return cityArea;
	}


	public void setCityArea(String cityArea) {
		this.cityArea = cityArea;
	}


	public Date getCreatedTime() {
		return createdTime;
	}


	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}


	public Date getDispatchTime() {
		return dispatchTime;
	}


	public void setDispatchTime(Date dispatchTime) {
		this.dispatchTime = dispatchTime;
	}
	
	
	public Date getCancelledTime() {
		return cancelledTime;
	}


	public void setCancelledTime(Date cancelledTime) {
		this.cancelledTime = cancelledTime;
	}


	public Date getPickupTime() {
		return pickupTime;
	}


	public void setPickupTime(Date pickupTime) {
		this.pickupTime = pickupTime;
	}
	
	
	public Date getOrderAcceptedTime() {
		return orderAcceptedTime;
	}


	public void setOrderAcceptedTime(Date orderAcceptedTime) {
		this.orderAcceptedTime = orderAcceptedTime;
	}

	
	public Date getNoOfferTime() {
		return noOfferTime;
	}


	public void setNoOfferTime(Date noOfferTime) {
		this.noOfferTime = noOfferTime;
	}

	
	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	public double getTaxiLa() {
		return taxiLa;
	}


	public void setTaxiLa(double taxiLa) {
		this.taxiLa = taxiLa;
	}


	public double getTaxiLo() {
		return taxiLo;
	}


	public void setTaxiLo(double taxiLo) {
		this.taxiLo = taxiLo;
	}
	

	public TaxiReservedOrder.AddressSource getPickupAddressSource() {
		return pickupAddressSource;
	}


	/**
	 * Accepts null, replacing the USER_INPUT default with no fallback.
	 */
	public void setPickupAddressSource(TaxiReservedOrder.AddressSource pickupAddressSource) {
		this.pickupAddressSource = pickupAddressSource;
	}


	public TaxiReservedOrder.AddressSource getDestinationAddressSource() {
		return destinationAddressSource;
	}


	public void setDestinationAddressSource(
			TaxiReservedOrder.AddressSource destinationAddressSource) {
		this.destinationAddressSource = destinationAddressSource;
	}


	public double getEstimatedDistance() {
		return estimatedDistance;
	}


	public void setEstimatedDistance(double estimatedDistance) {
		this.estimatedDistance = estimatedDistance;
	}
	
	
	public double getEstimatedFee() {
		return estimatedFee;
	}


	public void setEstimatedFee(double estimatedFee) {
		this.estimatedFee = estimatedFee;
	}


	public int getEstimatedTimeInMinutes() {
		return estimatedTimeInMinutes;
	}


	public void setEstimatedTimeInMinutes(int estimatedTimeInMinutes) {
		this.estimatedTimeInMinutes = estimatedTimeInMinutes;
	}


	public String getApikey() {
		return apikey;
	}


	public void setApikey(String apikey) {
		this.apikey = apikey;
	}


	public String getFlashColor() {
		return flashColor;
	}


	public void setFlashColor(String flashColor) {
		this.flashColor = flashColor;
	}
	

	public String getDriverBusinessId() {
		return driverBusinessId;
	}


	public void setDriverBusinessId(String driverBusinessId) {
		this.driverBusinessId = driverBusinessId;
	}


	public String getBidDispatchingServerId() {
		return bidDispatchingServerId;
	}


	public void setBidDispatchingServerId(String bidDispatchingServerId) {
		this.bidDispatchingServerId = bidDispatchingServerId;
	}


	public int getVersion() {
		return version;
	}


	public void setVersion(int version) {
		this.version = version;
	}


	public int getBiddingAddedFee() {
		return biddingAddedFee;
	}


	public void setBiddingAddedFee(int biddingAddedFee) {
		this.biddingAddedFee = biddingAddedFee;
	}


	public Integer getRating() {
		return rating;
	}


	public void setRating(Integer rating) {
		this.rating = rating;
	}


	public int getOrderValue() {
		return orderValue;
	}


	public void setOrderValue(int orderValue) {
		this.orderValue = orderValue;
	}


	public Integer getDriverId() {
		return driverId;
	}


	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}


	public String toString(){
		// Builds a multi-line block with tab-indented labels holding ten of the fields, with id
		// shown under the label "MobileOrderId". Other null fields print as the text "null"
		// through string concatenation, but orderStatus is dereferenced, which is why it must be
		// non-null.
		return "Taxi order: " + "\n{" + "\n\tMobileOrderId: " + this.id + "\n\tStatus: " + this.orderStatus.toString() 
				+ "\n\tPassenger Name: " + this.passengerName + "\n\tPickup Address: " + this.pickupAddress + "\n\tUser Id: " + this.userId
				+ "\n\tRequest Time:" + this.taxiRequestTime + "\n\tDispatching Server Id: " + this.dispatchingServerId 
				+ "\n\tDispatch Order Id: " + this.dispatchOrderId + "\n\tApiKey: " + this.apikey + "\n\tCity: " + this.cityArea + "\n}";
	}
	
	/**
	 * Counts comma-separated ids: null gives 0, "Unknown" gives 1 and "s1,s2" gives 2.
	 * String.split drops trailing empty strings, so "s1,s2," also gives 2, while an empty string
	 * gives 1 because split returns a single empty element.
	 */
	public int getDispatchingServerCount(){
		return this.dispatchingServerId == null ? 0 : this.dispatchingServerId.split(",").length;
	}
	
	/**
	 * Uses the same split as the count, so the array length equals getDispatchingServerCount()
	 * except for a null id, where this returns null rather than an empty array and callers must
	 * check for it. Parts are not trimmed, so "s1, s2" yields " s2" with its leading space.
	 */
	public String[] getDispatchingServerIds(){
		return this.dispatchingServerId == null ? null : this.dispatchingServerId.split(",");
	}


	/**
	 * Read from the "groupId" key by the JSON constructor; as an Integer it may be null, and
	 * unboxing a null into an int throws NullPointerException.
	 */
	public Integer getGroupId() {
		return groupId;
	}


	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}


	/**
	 * orderType and roomNum have no initializer, so an order built without JSON keeps them null
	 * until these setters are called.
	 */
	public String getOrderType() {
		return orderType;
	}


	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}


	public String getRoomNum() {
		return roomNum;
	}


	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}
}
