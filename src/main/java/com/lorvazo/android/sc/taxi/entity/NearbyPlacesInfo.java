package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A place near a position.
 */
public class NearbyPlacesInfo extends BaseEntity {

	public NearbyPlacesInfo(JSONObject json) {
		super(json);
	}
}
