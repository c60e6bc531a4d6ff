/*
 * Stand-in for the location SDK, which needs a device and its maker's service; the README names it.
 * Only the members the app calls.
 */
package com.baidu.mapapi.map;

/** Position data shown by a location overlay. */
public class LocationData {
}
