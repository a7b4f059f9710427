package com.almebex.usay.malls.utils;

import java.math.BigInteger;

/**
 * Compares dotted number versions such as "1.0" and "1.2.3".
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Compares part by part as numbers; a missing part counts as 0, so "1.0" equals "1.0.0".
     *
     * @return 1 when remote is newer, 0 when both are equal, -1 when local is newer, -2 when either
     * is not a dotted number version
     */
    public static int compareVersions(final String local, final String remote) {
        final String pattern = "\\d+(\\.\\d+)*";
        if (local == null || remote == null || !local.matches(pattern) || !remote.matches(pattern)) {
            return -2;
        }
        final String[] localParts = local.split("\\.");
        final String[] remoteParts = remote.split("\\.");
        for (int i = 0; i < Math.max(localParts.length, remoteParts.length); i++) {
            final int cmp = new BigInteger(i < localParts.length ? localParts[i] : "0")
                    .compareTo(new BigInteger(i < remoteParts.length ? remoteParts[i] : "0"));
            if (cmp != 0) {
                return cmp < 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
