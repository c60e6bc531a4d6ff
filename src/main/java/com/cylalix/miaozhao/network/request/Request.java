/*
 * Holds the target URL that HttpUtils.postRequest posts the form to.
 */
package com.cylalix.miaozhao.network.request;

public abstract class Request {

	protected String	url;

	public String getUrl() {
		return url;
	}

}
