/*
 * Reads the full physical display width.
 */
package com.ixvolio.mallsdk.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Width of the whole display in pixels, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize, unlike the display metrics, also counts the areas the system bars cover.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
