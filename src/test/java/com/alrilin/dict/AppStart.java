package com.alrilin.dict;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import adservice.AdServiceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part of a start, as Android would, and no more: starts the ad service stand-in,
 * starts the manifest's launcher activity, types the sentence given with -Dsentence (or hands back
 * the recognizer's result given with -Dspoken), waits for the lookup and the banner, and prints
 * what the screen then shows. Left out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Starts the manifest's launcher activity as Android would, shown with window focus, with the ad
	 * service stand-in up.
	 */
	public static Activity launch() throws Exception {
		AdServiceStandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup()
				.windowFocusChanged(true).get();
		// Android's window manager also tells the shown window that it is visible.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return activity;
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The result rows as the list shows them: "word: explanation". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textViewWord)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.textViewExplanation)).getText());
		}
		return rows;
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = (MainActivity) launch();
		String sentence = System.getProperty("sentence");
		String spoken = System.getProperty("spoken");
		if (spoken != null) {
			activity.findViewById(R.id.imageButtonVoiceRecognition).performClick();
			Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
					new ArrayList<>(List.of(spoken)));
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
					Activity.RESULT_OK, results);
		} else if (sentence != null) {
			((TextView) activity.findViewById(R.id.editTextSentence)).setText(sentence);
		}
		ListView list = activity.getListView();
		View adView = activity.findViewById(R.id.adView);
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipperBanner);
		waitFor(() -> (list.getAdapter() != null || sentence == null && spoken == null)
				&& (flipper.getChildCount() > 0 || adView.getVisibility() == View.GONE));

		System.out.println("Dictionary: "
				+ ((Spinner) activity.findViewById(R.id.spinnerDictionaries)).getSelectedItem());
		for (String row : rows(list)) {
			System.out.println("  " + row);
		}
		TextView title = flipper.getChildCount() == 0 ? null
				: flipper.getCurrentView().findViewById(R.id.ad_title);
		System.out.println("Banner: " + (flipper.getChildCount() == 0 ? "none"
				: title == null ? "(image only)" : title.getText()));
	}
}
