// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

/** The declared type of one statement parameter (1-based index). */
public class ParameterMetadata {
    private final int index;
    private final TypeMetadata typeMetadata;

    public ParameterMetadata(int index, TypeMetadata typeMetadata) {
        this.index = index;
        this.typeMetadata = typeMetadata;
    }

    public int getParameterIndex() { return index; }
    public TypeMetadata getTypeMetadata() { return typeMetadata; }
}
