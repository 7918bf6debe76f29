// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import java.util.ArrayList;

/** One set of parameter values for one execution of a prepared statement. */
public class ExecutionContext {
    private final ArrayList<ParameterInputValue> inputs;

    public ExecutionContext(ArrayList<ParameterInputValue> inputs) {
        this.inputs = inputs;
    }

    public ArrayList<ParameterInputValue> getInputs() {
        return inputs;
    }
}
