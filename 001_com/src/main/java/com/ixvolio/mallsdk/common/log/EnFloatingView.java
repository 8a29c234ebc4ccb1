/*
 * A FloatingMagnetView whose content is the en_floating_view layout, inflated straight into it, so
 * the bubble drags and clicks as one.
 */
package com.ixvolio.mallsdk.common.log;

import android.content.Context;

import com.ixvolio.mallsdk.R;

/**
 * The debug bubble: a single icon that can be dragged and clicked to show the log panel.
 */
public class EnFloatingView extends FloatingMagnetView {

    public EnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.en_floating_view, this);
    }
}
