package com.sk.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The server's clock, estimated from this device's clock and the offset measured when the config
 * is fetched, and the time formats the screens show.
 */
public class ServerTimeUtil {
    private static volatile long offsetMs;

    /** The server's time now, in milliseconds. */
    public static long now() {
        return System.currentTimeMillis() + offsetMs;
    }

    /**
     * Takes the offset from one request: it left at {@code start} and came back at {@code end}
     * (device ms); the server received it at {@code serverReceived} and answered at
     * {@code serverSent} (server ms). The network delay is taken to be the same both ways.
     */
    public static void calibrate(long start, long serverReceived, long serverSent, long end) {
        offsetMs = ((serverReceived - start) + (serverSent - end)) / 2;
    }

    /** e.g. 2024-05-01 14:03 */
    public static String formatDateTime(long timeMs) {
        return format("yyyy-MM-dd HH:mm", timeMs);
    }

    /** e.g. 2024-05-01 14:03:59 */
    public static String formatFullTime(long timeMs) {
        return format("yyyy-MM-dd HH:mm:ss", timeMs);
    }

    /** e.g. 14:03 */
    public static String formatTime(long timeMs) {
        return format("HH:mm", timeMs);
    }

    /** A chat time: the time alone today, the date too on other days. */
    public static String formatChatTime(long timeMs) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now());
        boolean sameDay = then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return sameDay ? formatTime(timeMs) : format("MM-dd HH:mm", timeMs);
    }

    private static String format(String pattern, long timeMs) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}
