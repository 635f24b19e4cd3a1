/*
 * ViewFlipper that sets a slide-in animation matching the direction before each move: from the
 * right for next, from the left for previous.
 */
package com.zenrenia.bridge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.zenrenia.bridge.R;

public class AdViewFlipper extends ViewFlipper {

	Context mContext;

	public AdViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void showNext() {
		setInAnimation(mContext, R.anim.slide_in_right);
		super.showNext();
	}

	@Override
	public void showPrevious() {
		setInAnimation(mContext, R.anim.slide_in_left);
		super.showPrevious();

	}
}
