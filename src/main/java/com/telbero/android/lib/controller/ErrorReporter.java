/*
 * Keeps one shared reporter whose URL and threshold any caller can change at any time. report
 * filters by Android Log priority and then calls send, which does the network work on a fresh
 * thread. CrashReportHandler calls send directly so that it can wait on the returned thread.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the errors that the app meets, at or above the log level, to the report URL.
 */
public class ErrorReporter {

    private static ErrorReporter instance;

    private String reportUrl;
    /**
     * Default threshold: with Log.ERROR, WARN and lower levels are dropped until setLogLevel
     * lowers it. With Log.ASSERT, only ASSERT passes.
     */
    private int logLevel = Log.ERROR;

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /** Sends the message off the main thread if its Log level is at or above the log level. */
    public void report(int level, String message) {
        // With no URL set, nothing is sent at any level. The caller never waits, because send
        // returns at once.
        if (level >= logLevel && reportUrl != null) {
            send(reportUrl, message);
        }
    }

    /** Posts the report to the URL on a thread of its own, which is returned started. */
    static Thread send(final String url, final String report) {
        final Thread thread = new Thread(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Writing to the output stream turns the request into an HTTP POST whose body is
                // the report as UTF-8 bytes.
                connection.setDoOutput(true);
                connection.getOutputStream().write(report.getBytes("UTF-8"));
                // getResponseCode waits for the server to answer, which completes the exchange;
                // the status itself is ignored.
                connection.getResponseCode();
            } catch (final IOException e) {
                // A failed post is only logged, and the report is not retried.
                Log.w("ErrorReporter", "report not sent to " + url, e);
            }
        });
        thread.start();
        return thread;
    }
}
