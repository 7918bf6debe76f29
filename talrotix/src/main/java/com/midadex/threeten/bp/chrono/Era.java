/*
 * Declares a calendar era as an integer value with a localized display name that can also be read
 * and adjusted as a temporal.
 */
package com.midadex.threeten.bp.chrono;

import com.midadex.threeten.bp.format.TextStyle;
import com.midadex.threeten.bp.temporal.TemporalAccessor;
import com.midadex.threeten.bp.temporal.TemporalAdjuster;

import java.util.Locale;

public abstract interface Era extends TemporalAccessor, TemporalAdjuster {

    public abstract int getValue();

    public abstract String getDisplayName(TextStyle style, Locale locale);
}
