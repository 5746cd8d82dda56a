package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * An order's state with its taxi's position.
 */
public class OrderStateWithTaxiLocation extends BaseEntity {

	public OrderStateWithTaxiLocation(JSONObject json) {
		super(json);
	}
}
