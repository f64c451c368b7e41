package com.obletia.prayertime;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
