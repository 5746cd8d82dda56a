/*
 * Stand-in for Google Play services (not served here): only the members the driver app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels to positions around the camera target, at 256 pixels for 360 degrees at zoom 0.
 */
public class Projection {

	private final LatLng target;
	private final double degreesPerPixel;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		this.degreesPerPixel = 360.0 / (256 * Math.pow(2, zoom));
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - height / 2.0) * degreesPerPixel,
				target.longitude + (point.x - width / 2.0) * degreesPerPixel);
	}
}
