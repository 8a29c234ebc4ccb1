package com.ixvolio.mallsdk.common.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    /**
     * Holds the last Vibrator obtained, so stop() cancels only after a vibrate call.
     */
    private static Vibrator vibrator;

    public static void vibrate(Context context, int millisecode){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisecode);
    }

    /**
     * Durations in ms; repeate is the index to loop from, or -1 to play once.
     */
    public static void vComplicated(Context context, long[] paddern, int repeate){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(paddern,repeate);
    }

    public static void stop(){
        if(vibrator!=null){
            vibrator.cancel();
        }
    }
}
