package com.torralia.celeb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torralia.celeb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sd";
    public static final int VERSION_CODE = 8066;
    public static final String VERSION_NAME = "1.0.40";
}
