/*
 * Compound view that shows ad banners from a remote service in a flipper with previous and next
 * buttons. The constructor reads the app_id attribute, sets up a Retrofit client for SERVICE_URL,
 * and requests a first banner when online; offline it hides itself. Moving next past the last
 * banner fetches a new one, which BannerViewFactory turns into a view that is appended and shown.
 * Earlier banners stay in the flipper and can be revisited. Each request sends a device id,
 * platform, OS version, carrier, last network location and app id; a failed request hides the
 * view.
 */
package com.zenrenia.bridge.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.zenrenia.bridge.R;
import com.zenrenia.bridge.impl.BannerViewFactory;
import com.zenrenia.bridge.models.Banner;

import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class AdView extends LinearLayout {

	public static final String TAG = "AdView";
	// The system property zenrenia.serviceUrl points the view at another ad service.
	public static final String SERVICE_URL = System.getProperty("zenrenia.serviceUrl",
			"https://ads.example");

	LocationManager mLocationManager;
	ConnectivityManager mConnectivityManager;
	TelephonyManager mTelephonyManager;
	LayoutInflater mLayoutInflater;
	View mBannerContainer;
	ViewFlipper viewFlipper;
	/**
	 * Read from the app_id layout attribute; stays null in edit mode or when the attribute is not
	 * set.
	 */
	String appId = null;

	BannerService mBannerService;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In a layout editor the view returns before touching system services, the network or its
		// layout.
		if (isInEditMode()) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AdView);
		appId = typedArray.getString(R.styleable.AdView_app_id);
		typedArray.recycle();
		mLayoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLocationManager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		mConnectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// Retrofit builds the BannerService implementation from the annotated interface; calls
		// given a Callback run asynchronously and report back on the main thread.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				SERVICE_URL).build();
		mBannerService = restAdapter.create(BannerService.class);

		mBannerContainer = mLayoutInflater.inflate(R.layout.banner_container,
				this, true);
		findViewById(R.id.imageButtonPrevious).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPreviousBanner();
					}
				});
		findViewById(R.id.imageButtonNext).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showNextBanner();
					}
				});
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperBanner);
		// The flipper starts with no children, so showNextBanner sees index -1 equal to count - 1
		// and fetches the first banner.
		if (isOnline()) {
			showNextBanner();
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Check the device to ensure it has an Internet connection.
	 * 
	 * @return true if online, false otherwise
	 */
	protected boolean isOnline() {
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	protected void showPreviousBanner() {
		viewFlipper.showPrevious();
	}

	protected void showNextBanner() {
		// Finds the shown child's position; with no children the loop never runs and the index
		// stays -1.
		int currentViewIndex = -1;
		int count = viewFlipper.getChildCount();
		for (int i = 0; i < count; i++) {
			if (viewFlipper.getCurrentView().equals(viewFlipper.getChildAt(i))) {
				currentViewIndex = i;
				break;
			}
		}
		// A new banner is fetched only when the last child is shown; otherwise the flipper just
		// moves forward. With 3 banners and the third shown, index 2 equals count - 1, so a fourth
		// is fetched.
		if (currentViewIndex == count - 1) {
			fetchBanner(appId, new BannerFetched() {				
				@Override
				public void onBannerFetched(final Banner banner) {
					View bannerView = BannerViewFactory.getBannerView(getContext(), banner);
					// A banner of a type that the factory does not know is skipped.
					if (bannerView == null) {
						return;
					}
					bannerView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The banner's url is appended to SERVICE_URL, so it acts as a path on
							// the ad service.
							intent.setData(Uri.parse(SERVICE_URL + banner.getUrl()));
							getContext().startActivity(intent); 
						}
					});

					// The new view is added at the end, and showNext moves onto it because the
					// previous last child was showing.
					viewFlipper.addView(bannerView);
					viewFlipper.showNext();
				}
			});
		} else {
			viewFlipper.showNext();
		}
	}

	protected void fetchBanner(String appId, final BannerFetched bannerFetched) {
		Location location = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		String pl = "android";
		String v = Build.VERSION.RELEASE;
		String ll = null;
		if (location != null) {
			// ll becomes "latitude,longitude" from the last network-provider fix, or stays null
			// when there is none.
			ll = location.getLatitude() + "," + location.getLongitude();
		}
		String dd = getDeviceId();
		String c = mTelephonyManager.getNetworkOperatorName();
		mBannerService.fetchBanner(dd, pl, v, c, ll, appId, new Callback<Banner>() {

			@Override
			public void success(Banner banner, Response response) {
				// A success shows the view again after an earlier failure or an offline start hid
				// it.
				setVisibility(VISIBLE);
				bannerFetched.onBannerFetched(banner);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				setVisibility(GONE);
				Log.e(TAG, "Network error:" + retrofitError.getMessage());
			}
		});
	}

	/**
	 * Derives a UUID from hash codes: the Android ID fills the high 64 bits, and the device id and
	 * SIM serial fill the upper and lower halves of the low 64 bits. A missing value becomes the
	 * text "null" through string concatenation, so it still hashes.
	 */
	protected String getDeviceId() {
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + mTelephonyManager.getDeviceId();
		tmSerial = "" + mTelephonyManager.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(getContext()
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The 0xffffffffL mask stops the serial hash from sign-extending over the device id half;
		// a hash of -1 becomes 0x00000000ffffffff rather than all ones.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	/**
	 * Retrofit maps this to GET /banner/ with each annotated argument as a query parameter; the
	 * trailing Callback makes the call asynchronous.
	 */
	interface BannerService {
		@GET("/banner/")
		void fetchBanner(
				@Query("dd") String deviceId,
				@Query("pl") String platform,
				@Query("v") String version,
				@Query("c") String carrier,
				@Query("ll") String location,
				@Query("app_id") String appId,
				Callback<Banner> callback);
	}

	/**
	 * Passes the parsed banner from fetchBanner to showNextBanner, on success only.
	 */
	interface BannerFetched {
		void onBannerFetched(Banner banner);
	}
}
