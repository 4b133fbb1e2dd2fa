/*
 * A Runnable that defers showing a toast, calling showToast on the captured activity with the text
 * it was given.
 */
package com.calnotix.astraea.video;

final class RunnableShowText implements Runnable {
    private final VideoChatActivity activity;
    /**
     * The text is fixed when the Runnable is created, so later text changes by the caller do not
     * affect it.
     */
    private final String text;

    private RunnableShowText(VideoChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public static Runnable create(VideoChatActivity activity, String text) {
        return new RunnableShowText(activity, text);
    }

    @Override
    public void run() {

        activity.showToast(text);
    }
}
