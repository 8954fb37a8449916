package com.welbetec.gaeagame.base.android.model;

/**
 * A login button of the login center: the login kind and its drawable.
 */
public class GaeaLogoImage {

	/**
	 * An int login-kind code despite its name, not a drawable.
	 */
	private final int logoName;
	private final int resourceId;

	public GaeaLogoImage(int logoName, int resourceId) {
		this.logoName = logoName;
		this.resourceId = resourceId;
	}

	public int getLogoName() {
		return logoName;
	}

	public int getResourceId() {
		return resourceId;
	}
}
