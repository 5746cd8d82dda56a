package com.lorvazo.android.sc.taxi.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * An address a passenger uses often.
 */
public class PassengerCommonAddress extends BaseEntity {

	public PassengerCommonAddress(JSONObject json) {
		super(json);
	}
}
