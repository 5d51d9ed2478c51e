package com.torvinia.dehu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
