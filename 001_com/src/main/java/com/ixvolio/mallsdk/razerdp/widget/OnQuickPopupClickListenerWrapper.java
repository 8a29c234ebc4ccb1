/*
 * Turns a plain view click listener into a two-argument callback that also receives the stored
 * QuickPopup.
 */
package com.ixvolio.mallsdk.razerdp.widget;

import android.view.View;

public abstract class OnQuickPopupClickListenerWrapper implements View.OnClickListener {
    /**
     * Nothing here assigns this field, so until code in this package sets it, clicks pass a null
     * popup.
     */
    QuickPopup mQuickPopup;

    @Override
    @Deprecated
    public void onClick(View v) {
        onClick(mQuickPopup, v);
    }


    public abstract void onClick(QuickPopup popup, View view);


}
