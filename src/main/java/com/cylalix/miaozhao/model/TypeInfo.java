package com.cylalix.miaozhao.model;

/**
 * Filled by ResponseParser.parseTypeInfo from the JSON keys "ID" and "type". Both keys are
 * required there.
 */
public class TypeInfo {
	private String identifier;
	private String type;
	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
