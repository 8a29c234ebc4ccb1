/*
 * Round page indicator for the room banner, using CircleIndicator's drawing unchanged.
 */
package com.ixvolio.mallsdk.live.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.youth.banner.indicator.CircleIndicator;

/**
 * The banner's page dots, laid out by the room's layout under the banner (not inside it).
 */
public class LiveRoomBannerIndicator extends CircleIndicator {

    public LiveRoomBannerIndicator(Context context) {
        // Chains to the attribute constructor with no attributes, so both paths share one setup.
        this(context, null);
    }

    public LiveRoomBannerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
