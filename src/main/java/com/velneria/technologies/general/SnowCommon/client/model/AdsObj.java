/*
 * Holds the text, links and package name of one ad, plus state that exists only at run time:
 * whether it wraps a native ad, that ad's index and object, and a decoded icon. Its methods only
 * read or set one field each.
 */
package com.velneria.technologies.general.SnowCommon.client.model;

import android.graphics.Bitmap;

/**
 * One house ad, read by Gson from ads.xml, or a native ad turned into the same form. The
 * transient fields never come from the file.
 */
public class AdsObj {
	private String id;
	private String name;
	private String description;
	private String iconUrl;
	private String imageUrl;
	private String downloadUrl;
	private String packageName;
	/**
	 * An ad that leaves this out of the file keeps false, because Gson builds the object with its
	 * no-argument constructor, so field initialisers still run.
	 */
	private boolean feature = false;

	/**
	 * Gson skips transient fields both ways, so these stay at their defaults until code sets them.
	 */
	private transient boolean appNextAds = false;
	private transient int appNextIndex;
	/**
	 * Typed as Object so it can hold an ad object of any type; callers must cast it back.
	 */
	private transient Object realAdObj;
	private transient Bitmap iconImage;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isFeature() {
		return feature;
	}

	public void setFeature(boolean feature) {
		this.feature = feature;
	}

	public boolean isAppNextAds() {
		return appNextAds;
	}

	public void setAppNextAds(boolean appNextAds) {
		this.appNextAds = appNextAds;
	}

	public void setAppNextIndex(int appNextIndex) {
		this.appNextIndex = appNextIndex;
	}

	public Object getRealAdObj() {
		return realAdObj;
	}

	public void setRealAdObj(Object realAdObj) {
		this.realAdObj = realAdObj;
	}

	public Bitmap getIconImage() {
		return iconImage;
	}
}
