package com.rentaria.elevate.mobile.logging.report;

/**
 * Number of the last reported event, kept across runs through SharedPreferencesUtil (-1 when no
 * event has been reported yet).
 */
public final class ReportSequenceNumber {

    private static long sNumber = -1;

    private ReportSequenceNumber() {
    }

    public static synchronized long getNumber() {
        return sNumber;
    }

    public static synchronized void setNumber(long number) {
        sNumber = number;
    }

    /**
     * Advances the number and returns the new value.
     */
    static synchronized long next() {
        return ++sNumber;
    }
}
