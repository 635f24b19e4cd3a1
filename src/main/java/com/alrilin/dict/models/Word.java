package com.alrilin.dict.models;

import com.activeandroid.annotation.Table;

/**
 * An entry of a dictionary: a row of the word table with its word, explanation and dictionary id.
 */
@Table(name = "word")
public class Word {
}
