/*
 * Robolectric tests of the banner strip on the launched screen, reading its package-visible
 * viewFlipper directly. Banners come from the local ad service that AppStart.launch starts, which
 * cycles through its banners on a counter shared by every fetch in the run. The tests therefore
 * check kinds and positions, not which banner comes first. Some tests build further AdViews, which
 * fetch while they are being built.
 */
package com.zenrenia.bridge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilin.dict.AppStart;
import com.google.gson.Gson;
import com.zenrenia.bridge.R;
import com.zenrenia.bridge.impl.ImageBannerView;
import com.zenrenia.bridge.impl.SimpleBannerView;
import com.zenrenia.bridge.models.Banner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	private Activity activity;
	private AdView adView;

	private void start() throws Exception {
		activity = AppStart.launch();
		adView = activity.findViewById(com.alrilin.dict.R.id.adView);
	}

	/** Waits for the banner at index to show, with its picture loaded, and names its kind. */
	private String shown(int index) throws Exception {
		// Waits until the child count passes index; the next line then requires that newest child
		// to be the one displayed.
		AppStart.waitFor(() -> adView.viewFlipper.getChildCount() > index);
		assertEquals(index, adView.viewFlipper.getDisplayedChild());
		assertEquals(View.VISIBLE, adView.getVisibility());
		View banner = adView.viewFlipper.getChildAt(index);
		if (banner instanceof ImageBannerView) {
			ImageView image = banner.findViewById(R.id.bannerImageView);
			AppStart.waitFor(() -> image.getDrawable() != null);
			return "image";
		}
		assertTrue(banner instanceof SimpleBannerView);
		assertTrue(((TextView) banner.findViewById(R.id.ad_title)).length() > 0);
		assertTrue(((TextView) banner.findViewById(R.id.ad_description)).length() > 0);
		ImageView image = banner.findViewById(R.id.imageView);
		// A hidden picture is taken as the type 1 banner sent without adImageUrl; only otherwise
		// does the test wait for a drawable.
		if (image.getVisibility() == View.GONE) {
			return "simple without image";
		}
		AppStart.waitFor(() -> image.getDrawable() != null);
		return "simple with image";
	}

	@Test
	public void showsEachKindOfBannerFetchingAnotherAtTheLast() throws Exception {
		start();
		Set<String> kinds = new HashSet<>();
		kinds.add(shown(0));
		// The service takes turns over its banners; other tests' fetches may take a turn too.
		for (int i = 1; kinds.size() < 3 && i < 6; i++) {
			adView.findViewById(R.id.imageButtonNext).performClick();
			kinds.add(shown(i));
		}
		assertEquals(3, kinds.size());
	}

	@Test
	public void skipsABannerOfATypeItCannotShow() throws Exception {
		start();
		Banner unknown = new Gson().fromJson("{\"bannerType\":3}", Banner.class);
		AdView strip = new AdView(activity, Robolectric.buildAttributeSet().build()) {
			@Override
			protected void fetchBanner(String appId, BannerFetched bannerFetched) {
				// Answers at once with a type 3 banner, which neither banner view shows, so no
				// child may be added.
				bannerFetched.onBannerFetched(unknown);
			}
		};
		// Asserted straight after construction because the override calls back synchronously from
		// the fetch made while the view is built.
		assertEquals(0, strip.viewFlipper.getChildCount());
	}

	@Test
	public void previousGoesBackAndNextThenFlipsWithoutAFetch() throws Exception {
		start();
		shown(0);
		adView.findViewById(R.id.imageButtonNext).performClick();
		shown(1);
		adView.findViewById(R.id.imageButtonPrevious).performClick();
		// Previous steps back without removing the second banner.
		assertEquals(0, adView.viewFlipper.getDisplayedChild());
		adView.findViewById(R.id.imageButtonNext).performClick();
		// A later child already exists, so Next only flips to it.
		assertEquals(1, adView.viewFlipper.getDisplayedChild());
		// The sleep gives a fetch, had one started, time to return; the count staying at 2 shows
		// that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adView.viewFlipper.getChildCount());
	}

	@Test
	public void tappingABannerOpensItsUrlOnTheService() throws Exception {
		start();
		shown(0);
		adView.viewFlipper.getCurrentView().performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The banner's relative url is resolved against SERVICE_URL; the pattern accepts any
		// banner number because the first banner shown varies.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The stand-in's banner urls carry the app_id that the layout gives.
		assertTrue(intent.getDataString(), intent.getDataString()
				.matches(AdView.SERVICE_URL + "/click/\\d+/\\?app_id=alrilin-dict"));
	}

	@Test
	public void hidesItselfOfflineAndWhenTheFetchFails() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the strip hides itself and adds no banner.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(0, adView.viewFlipper.getChildCount());

		// Restores the network so the next AdView gets as far as sending its request.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Without an app_id the service refuses the request.
		AdView noAppId = new AdView(activity, Robolectric.buildAttributeSet().build());
		// It starts visible and hides only once the refused fetch comes back.
		assertEquals(View.VISIBLE, noAppId.getVisibility());
		AppStart.waitFor(() -> noAppId.getVisibility() == View.GONE);
	}
}
