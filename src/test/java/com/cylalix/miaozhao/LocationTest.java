/*
 * Checks that MainActivity, once a token is stored, sends the device's GPS location to
 * /user/location as a GET carrying lat, lon and token. It also checks that destroying the activity
 * removes its GPS request, and that without a token nothing is sent.
 */
package com.cylalix.miaozhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private static final String GPS = LocationManager.GPS_PROVIDER;
	private Context app;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(GPS);
		here.setLatitude(39.915123);
		here.setLongitude(116.403963);
		// The shadow location manager is given a last known GPS location before any activity
		// starts, so the location sent can be compared with these coordinates.
		shadowOf(locationManager).setLastKnownLocation(GPS, here);
	}

	@Test
	public void startSendsTheDeviceFixWithTheTokenAndDestroyStopsTheClient() throws Exception {
		// The token is written to the "token_file" preferences before launch; the query below
		// shows it being read.
		app.getSharedPreferences("token_file", 0).edit().putString("token", "t1").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.Exchange request = TestServer.await("/user/location");
		assertEquals("GET", request.method);
		// MessageFormat writes each coordinate with at most three decimals.
		assertEquals("lat=39.915&lon=116.404&token=t1", request.query);
		// While the activity runs, exactly one GPS location request is registered.
		assertEquals(1, shadowOf(locationManager).getLocationRequests(GPS).size());

		controller.destroy();
		// Destroy must remove the request; if it stayed registered, location updates would go on
		// after the screen is gone.
		assertTrue(shadowOf(locationManager).getLocationRequests(GPS).isEmpty());
	}

	@Test
	public void noTokenSendsNothing() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// await gives null when no such request arrives, so no location upload is made without a
		// token.
		assertNull(TestServer.await("/user/location"));
	}
}
