package com.rentaria.elevate.mobile.commons.entities;

/**
 * The app versions the operator requires (minimum) and recommends (recommended), from the user
 * property rentaria.elevate.ott.ux.anp.appVersion (or its .ant. spelling). Versions are dotted
 * numbers such as 1.33.24.
 */
public class AppVersion {
    private String minimum;
    private String recommended;

    /**
     * True when version is lower than the minimum version. Without a minimum it never is.
     */
    public boolean isLessThanMinimum(String version) {
        return isLessThan(version, minimum);
    }

    /**
     * True when version is lower than the recommended version. Without one it never is.
     */
    public boolean isLessThanRecommended(String version) {
        return isLessThan(version, recommended);
    }

    private static boolean isLessThan(String version, String limit) {
        if (version == null || limit == null || limit.trim().isEmpty()) {
            return false;
        }
        return compare(version, limit) < 0;
    }

    /**
     * Compares part by part as numbers, so 1.10 is above 1.9. A missing part counts as 0, so 1.2
     * equals 1.2.0.
     */
    private static int compare(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            long a = i < firstParts.length ? partNumber(firstParts[i]) : 0;
            long b = i < secondParts.length ? partNumber(secondParts[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The leading digits of a part: "24-beta" gives 24, a part without leading digits 0.
     */
    private static long partNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
