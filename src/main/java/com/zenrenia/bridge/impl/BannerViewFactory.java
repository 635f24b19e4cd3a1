/*
 * Maps a banner's type to a view: type 1 gives SimpleBannerView and type 2 gives ImageBannerView,
 * each filled by display. Any other type yields null.
 */
package com.zenrenia.bridge.impl;

import android.content.Context;
import android.view.View;

import com.zenrenia.bridge.IBannerView;
import com.zenrenia.bridge.models.Banner;

public class BannerViewFactory {
	public static View getBannerView(Context context, Banner banner) {
		IBannerView bannerView = null;
		switch (banner.getBannerType()) {
		case 1:
			bannerView = new SimpleBannerView(context, null);
			break;
		case 2:
			bannerView = new ImageBannerView(context, null);
			break;
		}
		if (bannerView != null) {
			bannerView.display(banner);
		}
		return (View) bannerView;
	}
}
