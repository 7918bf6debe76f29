// Stand-in for the MidaDex client's bundled date-time library: the text styles Era names.
package com.midadex.threeten.bp.format;

/**
 * The styles in which date-time text can be given.
 */
public enum TextStyle {
    FULL, FULL_STANDALONE, SHORT, SHORT_STANDALONE, NARROW, NARROW_STANDALONE
}
