/*
 * Wraps a Baidu LocationClient. startLocation creates and starts a new client, registers the
 * shared LocationReceiver and requests a fix; stopLocation unregisters it and stops the client
 * only if one was started.
 */
package com.cylalix.miaozhao.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;

public class LocationHelper {

	private static boolean debugEnabled = false;
	/**
	 * Must be set before a fix arrives, because LocationReceiver calls it without a null check.
	 */
	LocationCallback listener;
	private Context context;
	private LocationClient locationClient;
	private MapView mapView = null;
	LocationData locationData = null;// 定位数据
	public LocationReceiver locationListener = new LocationReceiver(this);
	LocationOverlay myLocationOverlay = null;
	private boolean autoRefresh = true;// 是否自动追踪定位
	/**
	 * Set by startLocation and cleared by LocationReceiver, so each start hands the callback a
	 * single fix.
	 */
	boolean waitingForFix = false;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void startLocation() {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		waitingForFix = true;
		locationClient.requestLocation();
	}

	public void stopLocationListening() {
		locationClient.unRegisterLocationListener(locationListener);
	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	public void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			stopLocationListening();
			locationClient.stop();
		}
	}
}
