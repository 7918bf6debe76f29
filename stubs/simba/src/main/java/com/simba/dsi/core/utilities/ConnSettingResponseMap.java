// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.utilities;

import java.util.Map;
import java.util.TreeMap;

/** The settings a DSI connection still lacks, each marked required or optional. */
public class ConnSettingResponseMap {
    private final Map<String, Boolean> missing = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void setProperty(String key, boolean required) {
        missing.put(key, required);
    }

    public Map<String, Boolean> getMissing() {
        return missing;
    }
}
