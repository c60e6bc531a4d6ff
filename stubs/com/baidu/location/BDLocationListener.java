/*
 * Stand-in for the location SDK, which needs a device and its maker's service; the README names it.
 * Only the members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
