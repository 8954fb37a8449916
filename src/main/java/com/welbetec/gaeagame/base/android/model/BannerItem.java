package com.welbetec.gaeagame.base.android.model;

/**
 * One page of the login notice banner: its image, the link it opens, the placeholder drawable
 * shown until the image is loaded, and its position (the bit of the open/close config).
 */
public class BannerItem {

	private String imageURL;
	private String linkURL;
	/**
	 * Shown until imageURL loads; 0 means unset, the int default.
	 */
	private int imageResouceId;
	private int showPosition;

	public BannerItem() {
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public int getImageResouceId() {
		return imageResouceId;
	}

	public void setImageResouceId(int imageResouceId) {
		this.imageResouceId = imageResouceId;
	}

	public int getShowPosition() {
		return showPosition;
	}

	public void setShowPosition(int showPosition) {
		this.showPosition = showPosition;
	}
}
