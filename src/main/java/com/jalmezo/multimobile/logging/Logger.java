package com.jalmezo.multimobile.logging;

import android.util.Log;

/**
 * The app's one log call: every message goes to android.util.Log at debug level.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
