/*
 * Holds a passenger account reply as the raw JSON object kept by BaseEntity.
 */
package com.lorvazo.android.sc.passport.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A signed-in passenger (logon_user).
 */
public class UserAccount extends BaseEntity {

	public UserAccount(JSONObject json) {
		super(json);
	}
}
