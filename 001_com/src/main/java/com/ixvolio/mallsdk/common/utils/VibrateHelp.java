/*
 * Starts vibrations through the system Vibrator and keeps the last one fetched so stop can cancel
 * it. stop does nothing until one of the vibrate methods has run.
 */
package com.ixvolio.mallsdk.common.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    private static Vibrator vibrator;

    public static void vibrate(Context context, int milliseconds){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Durations in ms; repeat is the index to loop from, or -1 to play once.
     */
    public static void vComplicated(Context context, long[] pattern, int repeat){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern,repeat);
    }

    public static void stop(){
        if(vibrator!=null){
            vibrator.cancel();
        }
    }
}
