/*
 * Forwards a non-null Baidu fix to the helper's callback only while waitingForFix is set, clearing
 * the flag first so later fixes are dropped; POI callbacks are ignored.
 */
package com.cylalix.miaozhao.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class LocationReceiver implements BDLocationListener {

	final LocationHelper helper;

	public LocationReceiver(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			if (helper.waitingForFix) {
				helper.waitingForFix = false;
				helper.listener.onLocation(location);
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}

}
