package com.alrilin.dict.models;

import java.util.Arrays;
import java.util.List;

/**
 * A dictionary: its words are the rows of the word table whose dictionary column holds its id.
 * The recognizer locale is null where no speech recognizer serves the dictionary's language.
 */
public class Dictionary {

	private static final List<Dictionary> DICTIONARIES = Arrays.asList(
			new Dictionary(1, "English", "en-US"),
			new Dictionary(2, "Latin", null));

	private final long id;
	private final String name;
	private final String recognizerLocale;

	private Dictionary(long id, String name, String recognizerLocale) {
		this.id = id;
		this.name = name;
		this.recognizerLocale = recognizerLocale;
	}

	public static List<Dictionary> getDictionaries() {
		return DICTIONARIES;
	}

	public long getId() {
		return id;
	}

	public String getRecognizerLocale() {
		return recognizerLocale;
	}

	/**
	 * The spinner row shows the dictionary by its name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
