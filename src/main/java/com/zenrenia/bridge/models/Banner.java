package com.zenrenia.bridge.models;

/**
 * One banner as the ad service's JSON gives it. bannerType 1 is shown by SimpleBannerView and 2 by
 * ImageBannerView; adImageUrl may be null; url is relative to the service.
 */
public class Banner {

	private int bannerType;
	private String title;
	private String description;
	private String adImageUrl;
	private String url;

	public int getBannerType() {
		return bannerType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAdImageUrl() {
		return adImageUrl;
	}

	public String getUrl() {
		return url;
	}
}
