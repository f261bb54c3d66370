/*
 * Wraps android.util.Log so that each comp carries its own tag, set once in the package-private
 * constructor that util.getLogger calls. err, debug and notice log at the error, debug and info
 * levels.
 */
package com.android.network;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging of the SDK parts through android.util.Log.
 */
public class zerr {
    public static class comp {
        private final String tag;

        comp(String tag) {
            this.tag = tag;
        }

        public void err(String message) {
            Log.e(tag, message);
        }

        public void err(Throwable error) {
            Log.e(tag, e2s(error));
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void notice(String message) {
            Log.i(tag, message);
        }
    }

    /**
     * The stack trace of the error as text.
     */
    public static String e2s(Throwable error) {
        // Writes the whole trace, including any causes, into an in-memory writer rather than
        // standard error.
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
