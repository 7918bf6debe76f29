// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.exceptions.DefaultParamException;
import com.simba.dsi.exceptions.ParamAlreadyPushedException;

/** A bound parameter value with the metadata of its parameter. */
public class ParameterInputValue {
    private final ParameterMetadata metadata;
    private final DataWrapper data;

    public ParameterInputValue(ParameterMetadata metadata, DataWrapper data) {
        this.metadata = metadata;
        this.data = data;
    }

    public ParameterMetadata getMetadata() {
        return metadata;
    }

    public boolean isNull() {
        return data.isNull();
    }

    public DataWrapper getData() throws ParamAlreadyPushedException, DefaultParamException {
        return data;
    }
}
