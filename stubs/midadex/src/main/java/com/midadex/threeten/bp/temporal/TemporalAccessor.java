// Stand-in for the MidaDex client's bundled date-time library: the interface Era extends.
package com.midadex.threeten.bp.temporal;

/**
 * Read access to a temporal object.
 */
public interface TemporalAccessor {
}
