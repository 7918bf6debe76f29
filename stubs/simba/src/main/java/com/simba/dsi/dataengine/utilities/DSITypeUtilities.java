// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

/** Helpers for handing out character data in pieces. */
public final class DSITypeUtilities {
    private DSITypeUtilities() {
    }

    /**
     * Stores the part of data from offset, at most maxSize characters (all when maxSize is
     * negative), as VARCHAR; returns whether characters remain after it.
     */
    public static boolean outputVarCharStringData(String data, DataWrapper out, long offset, long maxSize) {
        int start = (int) Math.min(offset, data.length());
        int end = maxSize < 0 ? data.length() : (int) Math.min(data.length(), start + maxSize);
        out.setVarChar(data.substring(start, end));
        return end < data.length();
    }
}
