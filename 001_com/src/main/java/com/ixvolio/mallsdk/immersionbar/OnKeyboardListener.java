package com.ixvolio.mallsdk.immersionbar;

/**
 * Called when the soft keyboard pops up or hides, with its height.
 */
public interface OnKeyboardListener {
    /**
     * 软键盘状态
     *
     * @param isPopup        true，弹出，这时可以进行一些动画处理
     * @param keyboardHeight 键盘高度
     */
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
