package com.cylalix.miaozhao.model;

/**
 * Result of the version check. VersionCheckTask delivers null in place of this object when the
 * check fails.
 */
public class ProfileInfo {
	private String title;
	private String subtitle;
	private String summary;
	private String detail;
	
	public String getSummary() {
		return summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	
}
