/*
 * Holds a title, description, image URL and link as plain strings, each with a getter and setter;
 * every field stays null until set.
 */
package com.cylalix.miaozhao.model;

public class ContentInfo {
	private String title;
	private String description;
	private String imageUrl;
	private String link;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
}
