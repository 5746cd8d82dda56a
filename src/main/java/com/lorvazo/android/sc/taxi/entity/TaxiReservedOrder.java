package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A reserved taxi order.
 */
public class TaxiReservedOrder extends BaseEntity {

	/**
	 * Where an order's address came from.
	 */
	public enum AddressSource {
		USER_INPUT
	}

	public TaxiReservedOrder(JSONObject json) {
		super(json);
	}
}
