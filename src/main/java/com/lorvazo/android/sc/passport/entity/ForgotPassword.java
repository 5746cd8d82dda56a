package com.lorvazo.android.sc.passport.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * The answer to a forgotten password.
 */
public class ForgotPassword extends BaseEntity {

	public ForgotPassword(JSONObject json) {
		super(json);
	}
}
