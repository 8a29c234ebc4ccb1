/*
 * Lead times in minutes, for example ONE_DAY is 24 × 60 = 1440 and ONE_WEEK is 7 × 1440 = 10080.
 */
package com.ixvolio.mallsdk.common.utils.calendarprovider;

public class AdvanceTime {

public static final int FIVE_MINUTES = 5;

public static final int FIFTEEN_MINUTES = 15;

public static final int THIRTY_MINUTES = 30;

public static final int ONE_HOUR = 60;

public static final int TWO_HOUR = 120;

public static final int ONE_DAY = 1440;

public static final int TWO_DAY = 2880;

public static final int ONE_WEEK = 10080;
}
