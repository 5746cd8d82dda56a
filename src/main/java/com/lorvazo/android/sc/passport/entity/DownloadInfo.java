package com.lorvazo.android.sc.passport.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * An application version with its download address.
 */
public class DownloadInfo extends BaseEntity {

	public DownloadInfo(JSONObject json) {
		super(json);
	}
}
