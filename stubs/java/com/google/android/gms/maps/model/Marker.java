/*
 * Stand-in for Google Play services (not served here): only the members the driver app calls.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
