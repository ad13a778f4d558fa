package com.project.codeinstallsdk.model;

/**
 * The parameters that an install or a wake-up link carried.
 */
public class Transfer {
    /**
     * Gson fills these from top-level reply keys; absent keys stay null.
     */
    private String channel;
    private String data;

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
