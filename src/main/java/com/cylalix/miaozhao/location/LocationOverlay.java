package com.cylalix.miaozhao.location;

import com.baidu.mapapi.map.MyLocationOverlay;

public class LocationOverlay extends MyLocationOverlay {

	@Override
	protected boolean dispatchTap() {
		return true;
	}

	protected LocationOverlay() {
		super(null);
		
	}

}
