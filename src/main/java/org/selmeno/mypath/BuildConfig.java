package org.selmeno.mypath;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
