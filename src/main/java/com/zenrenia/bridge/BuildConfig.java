package com.zenrenia.bridge;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
