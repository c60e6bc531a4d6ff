package com.cylalix.miaozhao;

import com.baidu.location.BDLocation;

/**
 * Hands each fix to a new thread that uploads it through MainActivity.
 */
class LocationCallback implements com.cylalix.miaozhao.location.LocationCallback {

	final MainActivity activity;

	LocationCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(BDLocation location) {
		new Thread(new LocationTask(this, location)).start();
	}
}
