/*
 * Stand-in for the location SDK, which needs a device and its maker's service; the README names it.
 * Only the members the app calls.
 */
package com.baidu.mapapi.map;

/** The map view; the app only holds a reference to one. */
public class MapView {
}
