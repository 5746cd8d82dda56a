/*
 * Stand-in for Google Play services (not served here): only the members the driver app calls.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map that keeps its camera, markers and traffic flag in memory; nothing is drawn.
 */
public class GoogleMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final View view;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private boolean trafficEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();

	GoogleMap(View view) {
		this.view = view;
	}

	/**
	 * Bounds put the camera on their centre, at the largest zoom that shows them in the view.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
			double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
			int pixels = Math.max(1, Math.min(view.getWidth(), view.getHeight()));
			zoom = span <= 0 ? 21 : (float) Math.min(21, Math.log(360.0 * pixels / (256 * span)) / Math.log(2));
		} else {
			target = update.target;
			if (!Float.isNaN(update.zoom)) {
				zoom = update.zoom;
			}
		}
	}

	/**
	 * The callback runs once the map's view has been laid out.
	 */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		view.post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public void clear() {
		markers.clear();
	}
}
