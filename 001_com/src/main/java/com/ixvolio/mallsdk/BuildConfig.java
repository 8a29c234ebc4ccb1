package com.ixvolio.mallsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.ixvolio.mallsdk";
    public static final String BUILD_TYPE = "release";
    public static final String API_LIVE_HOST="https://live.shop-sdk.example";
    public static final String API_LIVE_HOST_DEBUG="http://test1-live.shop-sdk.example";
    public static final String API_SHOP_HOST="https://shop-api.shop-sdk.example";
    public static final String API_SHOP_HOST_DEBUG="http://test1-shop-api.shop-sdk.example";
    public static final String H5_HOST="https://m.shop-sdk.example";
    public static final String H5_HOST_DEBUG="https://test1-m.shop-sdk.example";
}
