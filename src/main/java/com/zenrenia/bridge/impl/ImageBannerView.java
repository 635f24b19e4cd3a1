/*
 * Banner view that inflates an image-only layout into itself; display loads the banner's image URL
 * into its SmartImageView.
 */
package com.zenrenia.bridge.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrenia.bridge.IBannerView;
import com.zenrenia.bridge.R;
import com.zenrenia.bridge.models.Banner;
import com.loopj.android.image.SmartImageView;

public class ImageBannerView extends LinearLayout implements IBannerView {

	private final LayoutInflater mLayoutInflater;
	private final View mImageBannerView;
	/**
	 * Holds the last banner passed to display, which replaces it on each call.
	 */
	Banner mBanner;
	private SmartImageView smartImageView;

	public ImageBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	      mLayoutInflater = (LayoutInflater) getContext().getSystemService(
	              Context.LAYOUT_INFLATER_SERVICE);
	      // With attachToRoot true, the layout becomes a child of this view and inflate returns
	      // this view, so the image view is found inside it.
	      mImageBannerView = mLayoutInflater.inflate(R.layout.image_banner, this, true);
	      smartImageView = (SmartImageView) mImageBannerView.findViewById(R.id.bannerImageView);
	}

	@Override
	public void display(Banner banner) {
		mBanner = banner;
		smartImageView.setImageUrl(banner.getAdImageUrl());
	}

}
