package com.cylalix.miaozhao;

import com.baidu.location.BDLocation;

/**
 * Runnable to handle location event
 */
class LocationTask implements Runnable{

    /**
     * Callback which will initial this task
     */
    final LocationCallback owner;
    /**
     * Baidu location Object
     */
    final BDLocation location;

    /**
     * Constructor
     * @param callback callback which will initial this task
     * @param result location Object
     */
    LocationTask(LocationCallback callback, BDLocation result) {
        owner = callback;
        location = result;
    }

    @Override
    public void run() {
        // Uploads the stored location, on whichever thread runs this task.
        owner.activity.uploadLocation(location);
    }
}
