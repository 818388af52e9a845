package org.dordezo.LianXiaoGameJS_ZhNew;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
