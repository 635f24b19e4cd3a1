/*
 * Banner view with a title, a description and an optional image, inflated from its own layout into
 * itself. display fills both texts from the banner, then either loads the image URL or hides the
 * image view when the banner has no URL.
 */
package com.zenrenia.bridge.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrenia.bridge.IBannerView;
import com.zenrenia.bridge.R;
import com.zenrenia.bridge.models.Banner;
import com.loopj.android.image.SmartImageView;

public class SimpleBannerView extends LinearLayout implements IBannerView {

	private final LayoutInflater mLayoutInflater;
	private final View mSimpleBannerView;
	Banner mBanner;

	public SimpleBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes this view take its drawable state, such as pressed or focused, from its parent.
		setDuplicateParentStateEnabled(true);
	    mLayoutInflater = (LayoutInflater) getContext().getSystemService(
	              Context.LAYOUT_INFLATER_SERVICE);
	    mSimpleBannerView = mLayoutInflater.inflate(R.layout.simple_banner, this, true);
	}

	@Override
	public void display(Banner banner) {
		mBanner = banner;
		// The child views are looked up on each call, within the layout the constructor inflated.
		TextView textViewAdTitle = (TextView)findViewById(R.id.ad_title);
		TextView textViewAdDescription = (TextView)findViewById(R.id.ad_description);
		SmartImageView smartImageView = (SmartImageView)findViewById(R.id.imageView);
		textViewAdTitle.setText(banner.getTitle());
		textViewAdDescription.setText(banner.getDescription());
		if(banner.getAdImageUrl() != null) {
			smartImageView.setImageUrl(banner.getAdImageUrl());
		} else {
			// GONE also frees the image's space in the layout, leaving room for the texts.
			smartImageView.setVisibility(GONE);
		}
	}
}
