/*
 * Lets the user type or dictate a sentence and lists entries for its words in the chosen
 * dictionary. Each text change splits the sentence into words and adjacent word pairs, stores them
 * in words, and starts a background content-provider query. The result is kept only if words still
 * holds that same array, so lookups for older text are dropped. Found rows are merged with
 * placeholder rows for unmatched single words. The list adapter is created once and then handed
 * each new cursor. Picking a dictionary in the spinner clears the sentence and makes it the
 * dictionary used by later queries and voice input.
 */
package com.alrilin.dict;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.activeandroid.content.ContentProvider;
import com.zenrenia.bridge.views.AdView;
import com.alrilin.dict.models.Dictionary;
import com.alrilin.dict.models.Word;
import com.alrilin.dict.views.SentenceEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jregex.Matcher;
import jregex.Pattern;

public class MainActivity extends ListActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private static final int REQUEST_CODE_VOICE_INPUT = 1;
	private static final String PREF_FILE = "prefs";
	private static final String ATTR_PREFERRED_DICT = "preferred-dict";
	private ImageButton mImageButtonClear;
	private ImageButton mImageButtonVoice;
	private SentenceEditText mEditTextSentence;
	private Spinner mSpinnerDictionaries;
	private ProgressDialog mProgressDialog;
	private AdView adView;

	private Dictionary preferredDictionary;
	private SharedPreferences preference;

	/**
	 * Falls back to the first entry of Dictionary.getDictionaries() while none is set, so onCreate
	 * can hand a dictionary to the sentence field before any spinner selection.
	 */
	public Dictionary getPreferredDictionary() {
		if (preferredDictionary == null) {
			preferredDictionary = Dictionary.getDictionaries().get(0);
		}
		return preferredDictionary;
	}

	public void setPreferredDictionary(Dictionary preferredDictionary) {
		this.preferredDictionary = preferredDictionary;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mImageButtonClear = (ImageButton) findViewById(R.id.imageButtonClearText);
		mImageButtonClear.setOnClickListener(this);
		mImageButtonVoice = (ImageButton) findViewById(R.id.imageButtonVoiceRecognition);
		mImageButtonVoice.setOnClickListener(this);
		mSpinnerDictionaries = (Spinner) findViewById(R.id.spinnerDictionaries);
		mEditTextSentence = (SentenceEditText) findViewById(R.id.editTextSentence);
		mEditTextSentence.addTextChangedListener(new SentenceWatcher());
		mEditTextSentence.setCursorAdapter();
		mEditTextSentence.setDictionary(getPreferredDictionary());
		mSpinnerDictionaries.setAdapter(new ArrayAdapter<Dictionary>(
				getApplicationContext(), R.layout.dictionary_item,
				R.id.textViewDictionaryName, Dictionary.getDictionaries()));
		mSpinnerDictionaries.setOnItemSelectedListener(this);
		adView = (AdView) findViewById(R.id.adView);
		// Starts with no terms; applyNewSentence replaces this array on every text change.
		words = new String[0];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity does not manage the lookup cursors, so the list's last one is closed here.
		if (dictionaryAdapter != null) {
			dictionaryAdapter.changeCursor(null);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		switch (adapterView.getId()) {
		case R.id.spinnerDictionaries:
			// The voice button appears only for dictionaries with a recognizer locale, because
			// startVoiceRecognitionActivity passes that locale as the recognition language.
			Dictionary dict = Dictionary.getDictionaries().get(position);
			if (dict.getRecognizerLocale() != null) {
				mImageButtonVoice.setVisibility(ImageButton.VISIBLE);
			} else {
				mImageButtonVoice.setVisibility(ImageButton.GONE);
			}
			setPreferredDictionary(Dictionary.getDictionaries().get(position));
			// Clearing the text runs SentenceWatcher, which empties the list, before the new
			// dictionary reaches the sentence field.
			mEditTextSentence.setText("");
			mEditTextSentence.setDictionary(getPreferredDictionary());
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonClearText:
			mEditTextSentence.setText("");
			break;
		case R.id.imageButtonVoiceRecognition:
			startVoiceRecognitionActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Looks up the clicked row by its id. A placeholder row for a missing word has id -1, so
		// it shows a dialog only if a stored word has that id.
		Cursor selectedCursor = managedQuery(
				ContentProvider.createUri(Word.class, null), new String[] {
						BaseColumns._ID, "word", "explanation" }, "Id = ?",
				new String[] { "" + id }, null);
		if (selectedCursor.moveToFirst()) {
			String word = selectedCursor.getString(1);
			String explanation = selectedCursor.getString(2);
			showExplanationInDialog(word, explanation);
		}
	}

	/**
	 * Matches runs of word characters, apostrophes, parentheses, backticks and hyphens; UNICODE
	 * lets \w cover non-ASCII letters.
	 */
	Pattern wordPattern = new Pattern("[\\w'()`-]+", Pattern.UNICODE);
	/**
	 * Terms of the latest sentence; DatabaseQueryTask compares its own array with this one by
	 * reference to spot stale results.
	 */
	String[] words;
	/**
	 * Created by the first lookup that completes and reused afterwards through changeCursor, which
	 * closes the cursor it replaces.
	 */
	SimpleCursorAdapter dictionaryAdapter;

	class SentenceWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The list is refreshed on every edit, including the empty text set by the clear
			// button and by the spinner.
			applyNewSentence(s.toString());
			if (s.toString().length() == 0) {
				mImageButtonClear.setVisibility(ImageButton.GONE);
			} else {
				if (mImageButtonClear.getVisibility() == ImageButton.GONE) {
					mImageButtonClear.setVisibility(ImageButton.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Builds the lookup terms: each distinct word plus each pair of consecutive words joined by
	 * one space. For example, "take off now" gives take, off, now, "take off" and "off now".
	 */
	private void applyNewSentence(String sentence) {
		Matcher matcher = wordPattern.matcher(sentence);
		// The set drops repeats, so a repeated word is queried once; the terms follow HashSet
		// order, not sentence order.
		Set<String> wordSet = new HashSet<String>();
		String preWord = null;
		while (matcher.find()) {
			String word = matcher.group(0);
			if (!wordSet.contains(word)) {
				wordSet.add(word);
			}
			if (preWord != null) {
				String phrase = preWord + " " + word;
				if (!wordSet.contains(phrase)) {
					wordSet.add(phrase);
				}
			}
			preWord = word;

		}
		if (wordSet.size() == 0) {
			// Forgets the last terms, so that a lookup still pending for them is dropped.
			words = new String[0];
			// An empty cursor with the same three columns clears the list but keeps the adapter.
			Cursor cursor = new MatrixCursor(new String[] { "_id", "word",
					"explanation" });
			SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
			if (adapter != null) {
				adapter.changeCursor(cursor);
			}
		} else {
			// Builds one word.word=? placeholder per term, joined by OR, so the terms travel as
			// arguments. Three terms give "word.word=? OR word.word=? OR word.word=?".
			String selection = "";
			Object[] wordsObject = wordSet.toArray();
			String[] wordsString = new String[wordsObject.length];
			for (int i = 0; i < wordsObject.length; i++) {
				wordsString[i] = wordsObject[i].toString();
				selection += "word.word=?";
				if (i != wordsObject.length - 1) {
					selection += " OR ";
				}
			}
			// A new array every time, so no earlier task's selectionArgs can equal words any more.
			words = wordsString;
			DatabaseQueryTask task = new DatabaseQueryTask(selection,
					wordsString);
			task.execute();
		}
	}

	/**
	 * Runs the lookup off the main thread; onPostExecute then hands the cursor to the list on the
	 * main thread.
	 */
	class DatabaseQueryTask extends AsyncTask<String, Object, Cursor> {
		/**
		 * Set when the query throws; onPostExecute then returns without touching the list.
		 */
		Exception exception;
		String selection;
		String[] selectionArgs;

		public DatabaseQueryTask(String selection, String[] selectionArgs) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		}

		@Override
		protected Cursor doInBackground(String... params) {
			Cursor cursor = null;
			try {
				// Appends the preferred dictionary's id, read when the task runs, as the argument
				// for the trailing "AND word.dictionary = ?". For example, args {"run"} with
				// dictionary 3 become {"run", "3"}.
				String[] tSelectionArgs = new String[selectionArgs.length + 1];
				for (int i = 0; i < selectionArgs.length; i++) {
					tSelectionArgs[i] = selectionArgs[i];
				}
				tSelectionArgs[tSelectionArgs.length - 1] = ""
						+ getPreferredDictionary().getId();// Current dictionary
				String tSelection = selection
						+ " AND word.dictionary = ?";
				cursor = getContentResolver().query(ContentProvider.createUri(Word.class,
						null), new String[] { BaseColumns._ID, "word",
						"explanation" }, tSelection, tSelectionArgs, null);
			} catch (Exception e) {
				exception = e;
			}

			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			// A failed lookup leaves the list as it was.
			if (exception != null) {
				return;
			}
			// words holds the terms of the latest sentence; a lookup for an older one is dropped.
			if (words != selectionArgs) {
				cursor.close();
				return;
			}
			// Found words are collected in lower case so the missing-term check ignores case. Each
			// unmatched single word becomes a row with id -1 and the not-found text; unmatched
			// word pairs get no row.
			MatrixCursor notFoundCursor = new MatrixCursor(
					cursor.getColumnNames());
			Set<String> foundSet = new HashSet<String>();
			int indexOfWord = cursor.getColumnIndex("word");
			while (cursor.moveToNext()) {
				foundSet.add(cursor.getString(indexOfWord).toLowerCase());
			}
			for (String word : words) {
				if (!foundSet.contains(word.toLowerCase())) {
					if (!word.contains(" ")) {
						notFoundCursor.newRow().add(-1).add(word)
								.add(getString(R.string.not_found));
					}
				}
			}
			// Found rows come first, followed by the placeholders.
			MergeCursor mergeCursor = new MergeCursor(new Cursor[] { cursor,
					notFoundCursor });
			// changeCursor closes the previous cursor. The adapter itself is made only once,
			// binding the explanation to the view that DictionaryAdapter shortens.
			if (dictionaryAdapter != null) {
				dictionaryAdapter.changeCursor(mergeCursor);
			} else {
				dictionaryAdapter = new DictionaryAdapter(
						getApplicationContext(), R.layout.word_explanation,
						mergeCursor, new String[] { "word", "explanation" },
						new int[] { R.id.textViewWord,
								R.id.textViewExplanation });
				setListAdapter(dictionaryAdapter);
			}

		}

	}

	/**
	 * Shows the full, uncut explanation with the word in the title.
	 */
	private void showExplanationInDialog(String word, String explanation) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(explanation).setPositiveButton("OK", null)
				.setTitle(getString(R.string.explanation_title, word));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void startVoiceRecognitionActivity() {
		// Asks the speech recognizer to use the preferred dictionary's locale; the result returns
		// to onActivityResult under REQUEST_CODE_VOICE_INPUT.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getPreferredDictionary().getRecognizerLocale());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.voice_recognition_waiting));
		startActivityForResult(intent, REQUEST_CODE_VOICE_INPUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_VOICE_INPUT) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first match is used; setting it as the text starts a lookup through
				// SentenceWatcher.
				if (matches.size() != 0) {
					mEditTextSentence.setText(matches.get(0));
				}
			}
		}
	}
}
