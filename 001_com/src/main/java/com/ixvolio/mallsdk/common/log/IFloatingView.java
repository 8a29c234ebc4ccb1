/*
 * Contract for a floating view that can be added, removed, and attached to or detached from an
 * activity or view group, exposing its EnFloatingView and LogView.
 */
package com.ixvolio.mallsdk.common.log;

import android.app.Activity;
import android.view.ViewGroup;

public interface IFloatingView {

    FloatingView add();

    FloatingView remove();

    FloatingView attach(Activity activity);

    FloatingView attach(ViewGroup group);

    FloatingView detach(Activity activity);

    FloatingView detach(ViewGroup group);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    EnFloatingView getView();

    LogView getLogView();

}
