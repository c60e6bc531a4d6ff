package com.cylalix.miaozhao.model;

/**
 * Filled by ResponseParser.parseUploadResult. A parse failure gives null rather than a partly
 * filled object.
 */
public class UploadResult {
	private boolean succeed;
	private String mid;
	private String ext;
	

	/**
	 * @return the mid
	 */
	public String getMid() {
		return mid;
	}

	/**
	 * @param mid the mid to set
	 */
	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * @param succeed the succeed to set
	 */
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	/**
	 * @param ext the ext to set
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}

}
