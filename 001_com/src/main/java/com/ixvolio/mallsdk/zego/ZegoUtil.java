/*
 * Both getters re-read the application's manifest meta-data on every call, through the context
 * that MallContext holds, so MallContext must be initialised first. Missing values fall back to 0
 * or an empty byte array instead of failing.
 */
package com.ixvolio.mallsdk.zego;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvolio.mallsdk.common.MallContext;

/**
 * The engine's credentials come from the host app's manifest meta-data (ZEGO_APP_ID, and ZEGO_APP_SIGN as hex), so
 * none is kept in code.
 */
public class ZegoUtil {

    private static Bundle metaData() {
        Context context = MallContext.INSTANCE.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An unknown package and an app with no meta-data both read as an empty bundle, so the
            // getters return their defaults.
            return metaData == null ? Bundle.EMPTY : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    /** 0 when the host gives none. */
    public static long getAppID() {
        Object appId = metaData().get("ZEGO_APP_ID");
        // A manifest number may arrive as an Integer or a String, so the value is parsed from its
        // text; 12345 gives 12345L.
        return appId == null ? 0L : Long.parseLong(appId.toString());
    }

    /** Empty when the host gives none. */
    public static byte[] getAppSign() {
        String hex = metaData().getString("ZEGO_APP_SIGN", "");
        // Two hex digits per byte: "0aFF" gives {10, -1}, since 0xFF cast to byte is -1. An odd
        // trailing digit is ignored.
        byte[] sign = new byte[hex.length() / 2];
        for (int i = 0; i < sign.length; i++) {
            sign[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return sign;
    }
}
