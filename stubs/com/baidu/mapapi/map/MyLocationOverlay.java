/*
 * Stand-in for the location SDK, which needs a device and its maker's service; the README names it.
 * Only the members the app calls.
 */
package com.baidu.mapapi.map;

/** Overlay marking the device's position on a map view. */
public class MyLocationOverlay {

	public MyLocationOverlay(MapView mapView) {
	}

	/** Whether a tap on the marker is handled: not by default. */
	protected boolean dispatchTap() {
		return false;
	}
}
