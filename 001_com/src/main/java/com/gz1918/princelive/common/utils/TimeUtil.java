package com.gz1918.princelive.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats are shared by every caller; SimpleDateFormat isn't thread-safe, so each use is synchronized.
 */
public class TimeUtil {
    /**
     * Fifteen digits from two-digit year down to milliseconds, with no separators.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyMMddHHmmssSSS");
    private static final SimpleDateFormat sLogFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    public static synchronized String getNowTimeStr() {
        return sFormat.format(new Date());
    }

    public static synchronized String getLogStr() {
        return sLogFormat.format(new Date());
    }
}
