/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager, find a view's
 * activity, and report changes in keyboard height. Hiding needs only a window token, so either the
 * focused view or the decor view will do. The height is measured from how far the decor view's
 * visible frame falls short of its bottom.
 */
package com.ixvolio.mallsdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a screen or view.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the keyboard of the activity's focused view, or of its window when none has focus. */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view shares the window's token, so the keyboard still hides when nothing
            // has focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard that the view's window shows. */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showSoftInput(View view) {
        // requestFocus does nothing on a view that cannot take focus, so focusability comes first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The activity the view was inflated in, or null when its context wraps none. */
    public static Activity getActivityByView(View view) {
        Context context = view.getContext();
        // Unwraps wrapper contexts until an Activity turns up or a context that wraps nothing is
        // reached.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Tells the listener the keyboard's height each time it changes, 0 when it closes. The height is what the
     * decor view's visible frame leaves out at the bottom; gaps under a quarter of the decor view (navigation
     * bar) count as 0.
     */
    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // The one-element array lets the listener update it, and starting from the current height
        // means only later changes are reported.
        final int[] lastHeight = {getSoftInputHeight(decorView)};
        // Runs on every layout pass of the window. No handle to the listener is kept, so it stays
        // registered with the decor view's observer.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getSoftInputHeight(decorView);
                if (height != lastHeight[0]) {
                    lastHeight[0] = height;
                    listener.onSoftInputChanged(height);
                }
            }
        });
    }

    private static int getSoftInputHeight(View decorView) {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // E.g. decor bottom 2400, visible bottom 1500 and height 2400: the gap of 900 exceeds 600
        // and is returned, while a 130 px navigation-bar gap gives 0.
        int height = decorView.getBottom() - frame.bottom;
        return height > decorView.getHeight() / 4 ? height : 0;
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
