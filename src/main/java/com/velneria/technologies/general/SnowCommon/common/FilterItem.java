/*
 * Carries the display data for one filter choice: an action URL, an ad flag, an image URL, a name,
 * an integer picture value, a type code and a description. It has only plain getters and setters
 * with no validation, so unset strings stay null and ints stay 0.
 */
package com.velneria.technologies.general.SnowCommon.common;

public class FilterItem {
	
	private String actionurl;
	
	/**
	 * Defaults to false, so an item counts as a normal filter unless setIsads(true) is called.
	 */
	private boolean isads = false;
	
	public String getActionurl() {
		return actionurl;
	}

	public void setActionurl(String actionurl) {
		this.actionurl = actionurl;
	}

	public boolean isIsads() {
		return isads;
	}

	public void setIsads(boolean isads) {
		this.isads = isads;
	}

	private String imageURL;
	private String filterName;
	/**
	 * picture and filterType accept any int; nothing here checks their range.
	 */
	private int picture;
	private int filterType;
	private String description;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public int getPicture() {
		return picture;
	}

	public void setPicture(int picture) {
		this.picture = picture;
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}	

}
