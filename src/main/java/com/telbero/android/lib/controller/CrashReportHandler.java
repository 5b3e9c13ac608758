/*
 * Keeps one handler for the whole process. A crash report goes out through ErrorReporter.send on
 * its own thread, which the crashing thread waits on for a bounded time. After that the exception
 * goes to whichever default handler getInstance last recorded.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

/**
 * Sends an uncaught exception with its stack trace to the report URL, then hands it on to the
 * default handler that was in place before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private static CrashReportHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;
    private String reportUrl;

    /** The handler, set to hand on to the current default handler unless that is itself. */
    public static synchronized CrashReportHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReportHandler();
        }
        // The current default is read on every call, and it is skipped when it is already this
        // instance. Without that, previousHandler could point at the handler itself, and each
        // crash would loop back into uncaughtException.
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != instance) {
            instance.previousHandler = current;
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (reportUrl != null) {
            try {
                // join(5000) waits at most five seconds for the post, so a slow server can't hold
                // up the crash. The report may still be in flight when the previous handler runs.
                ErrorReporter.send(reportUrl, Log.getStackTraceString(throwable)).join(5000);
            } catch (final InterruptedException e) {
                Log.w("CrashReportHandler", "crash report interrupted", e);
            }
        }
        // When there was no default handler before, the exception ends here once it has been
        // reported.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
