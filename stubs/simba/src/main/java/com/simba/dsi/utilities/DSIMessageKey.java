// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.utilities;

/** Keys of the SDK's own messages; see DSIMessageSource. */
public enum DSIMessageKey {
    NOT_IMPLEMENTED("Not implemented."),
    DATA_TYPE_MISMATCH("Data type mismatch."),
    REQUIRED_SETTING_MISSING("Required setting missing: %s."),
    INVALID_COLUMN("Invalid column index: %s."),
    NO_CURRENT_ROW("No current row.");

    private final String text;

    DSIMessageKey(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
