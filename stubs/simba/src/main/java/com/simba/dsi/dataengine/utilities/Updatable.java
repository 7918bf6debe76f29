// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

public enum Updatable {
    READ_ONLY, WRITE, READ_WRITE_UNKNOWN
}
