package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A taxi near a position.
 */
public class NearbyTaxiInfo extends BaseEntity {

	public NearbyTaxiInfo(JSONObject json) {
		super(json);
	}
}
