/*
 * Contract for a view that shows the content of one fetched Banner.
 */
package com.zenrenia.bridge;

import com.zenrenia.bridge.models.Banner;

public interface IBannerView {
	void display(Banner banner);
}
