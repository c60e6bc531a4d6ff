/*
 * Holds the version check answer that UpdateParser.parseUpdateResponse returns in
 * VersionCheckTask; all four fields can be set, but only the app version and download link can be
 * read back.
 */
package com.cylalix.miaozhao.model;

public class ProfileInfo {
	private String msgType;
	private String appVersion;
	private String downLink;
	private String isChange;
	
	public String getDownLink() {
		return downLink;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setIsChange(String isChange) {
		this.isChange = isChange;
	}
	public void setDownLink(String downLink) {
		this.downLink = downLink;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	
}
