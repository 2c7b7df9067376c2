/*
 * Stand-in for the animation renderer's logger.
 */
package com.airbnb.lottie.utils;

import android.util.Log;

public final class Logger {
    /** Logs a warning with its error. */
    public static void warning(String message, Throwable error) {
        Log.w("LOTTIE", message, error);
    }
}
