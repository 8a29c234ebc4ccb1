/*
 * Polls the condition until it holds, failing after ten seconds and advancing the paused main
 * looper 10 ms between checks.
 */
package com.ixvolio.mallsdk.example

import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the paused main looper, its clock moving with real time, until the condition holds, while answers arrive on
 * OkHttp's threads.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        // The real sleep lets network threads deliver answers before the next check.
        Thread.sleep(10)
    }
}
