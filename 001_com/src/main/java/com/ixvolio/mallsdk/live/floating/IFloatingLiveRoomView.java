/*
 * Operations of the floating live preview manager; every method except getView returns the
 * FloatingLiveRoomView, so calls can be chained, such as add(id).attach(activity).
 */
package com.ixvolio.mallsdk.live.floating;

import android.app.Activity;
import android.view.ViewGroup;

public interface IFloatingLiveRoomView {
    FloatingLiveRoomView add(String streamId);

    FloatingLiveRoomView remove();

    FloatingLiveRoomView attach(Activity activity);

    FloatingLiveRoomView detach(Activity activity);

    FloatingLiveRoomView attach(ViewGroup container);

    FloatingLiveRoomView detach(ViewGroup container);

    EnFloatingLiveRoomView getView();

    FloatingLiveRoomView layoutParams(ViewGroup.LayoutParams params);
}
