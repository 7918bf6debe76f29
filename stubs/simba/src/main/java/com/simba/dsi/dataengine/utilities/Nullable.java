// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

public enum Nullable {
    NO_NULLS, NULLABLE, UNKNOWN
}
