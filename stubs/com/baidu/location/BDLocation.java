/*
 * Stand-in for the location SDK, which needs a device and its maker's service; the README names it.
 * Only the members the app calls.
 */
package com.baidu.location;

/** A position fix. */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
