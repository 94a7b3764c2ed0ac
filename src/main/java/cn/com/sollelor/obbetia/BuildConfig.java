package cn.com.sollelor.obbetia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
