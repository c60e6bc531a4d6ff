/*
 * Receives the one location fix LocationHelper delivers per startLocation.
 */
package com.cylalix.miaozhao.location;

import com.baidu.location.BDLocation;

public interface LocationCallback {
	void onLocation(BDLocation location);
}
