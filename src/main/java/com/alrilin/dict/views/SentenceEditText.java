package com.alrilin.dict.views;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.widget.FilterQueryProvider;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleCursorAdapter;

import com.activeandroid.content.ContentProvider;
import com.alrilin.dict.models.Dictionary;
import com.alrilin.dict.models.Word;

/**
 * Sentence field that suggests the chosen dictionary's words for the word being typed. The
 * sentence's words are split at spaces.
 */
public class SentenceEditText extends MultiAutoCompleteTextView {

	private Dictionary mDictionary;

	public SentenceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(new SpaceTokenizer());
	}

	public void setDictionary(Dictionary dictionary) {
		mDictionary = dictionary;
	}

	/**
	 * Suggests the words of the dictionary set by setDictionary that begin with the typed word.
	 */
	public void setCursorAdapter() {
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
				android.R.layout.simple_dropdown_item_1line, null,
				new String[] { "word" }, new int[] { android.R.id.text1 }, 0);
		// Column 1 is word in the _id, word projection; it replaces the typed word.
		adapter.setStringConversionColumn(1);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return getContext().getContentResolver().query(
						ContentProvider.createUri(Word.class, null),
						new String[] { BaseColumns._ID, "word" },
						"word LIKE ? AND dictionary = ?",
						new String[] { constraint + "%", "" + mDictionary.getId() },
						"word");
			}
		});
		setAdapter(adapter);
	}

	static class SpaceTokenizer implements Tokenizer {

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			int start = cursor;
			while (start > 0 && text.charAt(start - 1) != ' ') {
				start--;
			}
			return start;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			int end = cursor;
			while (end < text.length() && text.charAt(end) != ' ') {
				end++;
			}
			return end;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			return text + " ";
		}
	}
}
