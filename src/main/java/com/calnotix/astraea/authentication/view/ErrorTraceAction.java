/*
 * Shared RxJava error callback, used by RegisterActivity for the confirm-icon click stream, that
 * prints the reported Throwable's stack trace.
 */
package com.calnotix.astraea.authentication.view;

final class ErrorTraceAction implements rx.functions.Action1 {
    private static final ErrorTraceAction INSTANCE = new ErrorTraceAction();

    private ErrorTraceAction() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
