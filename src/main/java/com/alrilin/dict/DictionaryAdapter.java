/*
 * Shows word lookup rows in list items. Every column except index 2 gets the default
 * SimpleCursorAdapter binding, and the text in column 2 is cut to 100 characters plus an ellipsis.
 */
package com.alrilin.dict;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DictionaryAdapter extends SimpleCursorAdapter {

	public DictionaryAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		setViewBinder(new DictionaryViewBinder());
	}
	
	static final int MAX_CHARACTERS_OF_EXPLANATION = 100;
	
	class DictionaryViewBinder implements ViewBinder {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;
			// Returning false for any other column makes SimpleCursorAdapter bind it itself. For
			// example, a 150-character explanation shows its first 100 characters followed by
			// "...".
			if(columnIndex == 2) {
				String explanation = cursor.getString(columnIndex);
				if (explanation.length() > MAX_CHARACTERS_OF_EXPLANATION) {
					explanation = explanation.substring(0, MAX_CHARACTERS_OF_EXPLANATION) + "...";
				}
				TextView textView = (TextView) view;
				textView.setText(explanation);
				result = true;
			}
			return result;
		}
	}
}
