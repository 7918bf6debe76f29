// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.utilities;

/** Base of a driver's table of connection-setting names. */
public class DSIPropertyKey {
}
