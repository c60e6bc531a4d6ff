/*
 * Builds service addresses from one base URL. locationUrl keeps {0} and {1} placeholders for lat
 * and lon.
 */
package com.cylalix.miaozhao.config;

public class ApiConfig {

	public static String getBaseUrl() {
		return "http://service.example";
	}

	public static final String locationUrl = getBaseUrl()
			+ "/user/location?lat={0}&lon={1}";
	public static final String downloadUrl = getBaseUrl() + "/download";

}
