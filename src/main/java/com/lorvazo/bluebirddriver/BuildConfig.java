package com.lorvazo.bluebirddriver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
