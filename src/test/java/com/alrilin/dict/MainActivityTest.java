/*
 * Robolectric tests of the dictionary screen, each on a fresh launch through AppStart.launch with
 * the lookups' AsyncTask work run on the calling thread. A test acts as a user would: it types
 * into the sentence field, chooses a spinner row, taps a button or a result row, or hands back a
 * speech result. It then idles the main looper so posted results land, and reads the list through
 * AppStart.rows.
 */
package com.alrilin.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alrilin.dict.views.SentenceEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The full explanation of serendipity is longer than 100 characters, so the list shows
	 * substring(0, 100), which ends after "leads to", followed by "...".
	 */
	private static final String SERENDIPITY = "The finding of something good by chance, without"
			+ " looking for it, as when a walk in the rain leads to a new friend.";

	private MainActivity activity;
	private SentenceEditText sentence;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Lookups run at once; their results still arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = (MainActivity) AppStart.launch();
		sentence = activity.findViewById(R.id.editTextSentence);
		list = activity.getListView();
	}

	/**
	 * Replaces the whole sentence and idles once so the lookup's posted result reaches the list
	 * before the rows are read.
	 */
	private List<String> type(String text) {
		sentence.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
		return AppStart.rows(list);
	}

	/**
	 * Idling runs what the selection posts to the main looper, so the screen has reacted before
	 * the next assertion.
	 */
	private void choose(int position) {
		((Spinner) activity.findViewById(R.id.spinnerDictionaries)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsFromTheManifestWithTheDictionariesInTheSpinner() {
		Spinner spinner = activity.findViewById(R.id.spinnerDictionaries);
		assertEquals(2, spinner.getCount());
		assertEquals("English", spinner.getItemAtPosition(0).toString());
		assertEquals("Latin", spinner.getItemAtPosition(1).toString());
		assertEquals(View.GONE, activity.findViewById(R.id.imageButtonClearText).getVisibility());
	}

	@Test
	public void listsFoundWordsAndPairsThenSingleWordsNotFound() {
		// Found entries come in alphabetical order, "dog," matches without its comma, the pair
		// "hot dog" is listed while pairs with no entry such as "big hot" are left out, and the
		// unfound single word follows as "Not found".
		assertEquals(List.of("big: Of great size.", "dog: A domesticated animal that barks.",
				"hot: Having a high temperature.", "hot dog: A sausage served in a long bread roll.",
				"serendipity: " + SERENDIPITY.substring(0, 100) + "...", "xyz: Not found"),
				type("big hot dog, xyz serendipity"));
		assertEquals(List.of(), type(""));
	}

	@Test
	public void leavesTheActivityNoClosedCursorToRequeryOnReturn() {
		type("big");
		type("dog");
		// Each cursor the activity handed to managed-cursor tracking must still be open after the
		// second lookup, since a closed one cannot be requeried when the activity comes back.
		for (Cursor cursor : shadowOf(activity).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}
	}

	@Test
	public void aLookupThatFailsLeavesTheListAsItWas() {
		// The app's database loses its word table.
		activity.openOrCreateDatabase("Application.db", 0, null).execSQL("DROP TABLE word");
		// The table is dropped from the same database file the provider opens, so the lookup for
		// "dog" fails and the list stays empty.
		assertEquals(List.of(), type("dog"));
	}

	@Test
	public void choosingADictionaryClearsTheSentenceAndSearchesIt() {
		View voice = activity.findViewById(R.id.imageButtonVoiceRecognition);
		assertEquals(List.of("dolor: Not found"), type("dolor"));
		// Position 1 is Latin, whose recognizer locale is null, so the voice button goes away and
		// the sentence is cleared.
		choose(1);
		assertEquals("", sentence.getText().toString());
		assertEquals(View.GONE, voice.getVisibility());
		assertEquals(List.of("dolor: Pain, sorrow."), type("dolor"));
		choose(0);
		assertEquals(View.VISIBLE, voice.getVisibility());
	}

	@Test
	public void clearButtonEmptiesTheSentenceAndHidesItself() {
		type("big");
		View clear = activity.findViewById(R.id.imageButtonClearText);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", sentence.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(List.of(), AppStart.rows(list));
	}

	@Test
	public void tappingAFoundRowShowsTheWholeExplanation() {
		type("serendipity xyz");
		// Row 1 is "xyz: Not found" and opens no dialog, while row 0 opens one with the whole,
		// untruncated explanation.
		tap(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Explanation of serendipity", shadowOf(dialog).getTitle().toString());
		assertEquals(SERENDIPITY, shadowOf(dialog).getMessage().toString());
	}

	private void tap(int position) {
		ListAdapter adapter = list.getAdapter();
		// Hands the list the row view, position and id as a real tap would, so its item-click
		// listener runs.
		list.performItemClick(adapter.getView(position, null, list), position,
				adapter.getItemId(position));
	}

	@Test
	public void voiceButtonAsksTheRecognizerAndLooksUpTheTopResult() {
		activity.findViewById(R.id.imageButtonVoiceRecognition).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		assertEquals("en-US", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals("Speak a sentence", request.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
						new ArrayList<>(List.of("hot dog", "hot dot"))));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first of the two recognizer results becomes the sentence.
		assertEquals("hot dog", sentence.getText().toString());
		assertEquals(List.of("dog: A domesticated animal that barks.",
				"hot: Having a high temperature.", "hot dog: A sausage served in a long bread roll."),
				AppStart.rows(list));
	}

	@Test
	public void suggestsTheChosenDictionarysWordsForTheWordBeingTyped() throws Exception {
		// The suggestion popup shows only for a focused field in a focused window, which launch
		// provides.
		sentence.requestFocus();
		sentence.setText("big d");
		sentence.setSelection(5);
		// With the cursor at 5, inserting "o" leaves "big do" with the cursor at 6.
		// SpaceTokenizer.findTokenStart walks back to 4, just after the space, so the query is
		// word LIKE 'do%' in dictionary 1.
		sentence.getText().insert(5, "o");
		// Filtering runs off the main thread, so the test waits rather than idling once.
		AppStart.waitFor(() -> sentence.isPopupShowing());
		assertEquals(1, sentence.getAdapter().getCount());
		assertEquals("dog", ((Cursor) sentence.getAdapter().getItem(0)).getString(1));
		sentence.onCommitCompletion(new CompletionInfo(0, 0, "dog"));
		shadowOf(Looper.getMainLooper()).idle();
		// Committing item 0 replaces "do" with "dog", and terminateToken adds the trailing space.
		assertEquals("big dog ", sentence.getText().toString());
		assertEquals(List.of("big: Of great size.", "dog: A domesticated animal that barks."),
				AppStart.rows(list));
	}
}
