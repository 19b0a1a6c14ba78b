package com.obriza.housie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
