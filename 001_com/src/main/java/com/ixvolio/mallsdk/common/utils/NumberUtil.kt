/*
 * Formats doubles for display; DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
 */
package com.ixvolio.mallsdk.common.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberUtil {

    /**
     * At most two decimals and no trailing zeros: 12.0 gives "12", 12.50 gives "12.5", 9.999 gives
     * "10". The separator is always ".", since callers split on it.
     */
    fun getNoMoreThanTwoDigits(number: Double): String =
        DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(number)
}
