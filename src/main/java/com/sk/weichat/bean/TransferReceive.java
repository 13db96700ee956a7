package com.sk.weichat.bean;

/**
 * The server's answer to receiving a transfer.
 */
public class TransferReceive {
    /** When it was received, server seconds. */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
