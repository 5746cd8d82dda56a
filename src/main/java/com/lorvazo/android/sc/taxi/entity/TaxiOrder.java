/*
 * Keeps a taxi order's JSON reply; no fields are read here.
 */
package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A taxi order.
 */
public class TaxiOrder extends BaseEntity {

	public TaxiOrder(JSONObject json) {
		super(json);
	}
}
