/*
 * Stand-in for Google Analytics' StandardExceptionParser (play-services-analytics-impl is not served):
 * describes an exception by its class, message, first stack frame and the thread it was thrown on.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        if (t.getMessage() != null) {
            description.append(" (").append(t.getMessage()).append(")");
        }
        StackTraceElement[] trace = t.getStackTrace();
        if (trace.length > 0) {
            description.append(" @").append(trace[0].getClassName()).append(":").append(trace[0].getLineNumber());
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append("}");
        }
        return description.toString();
    }
}
