// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import java.util.ArrayList;

/** The results of one execution, in order. */
public class ExecutionResults extends ArrayList<ExecutionResult> {
    private static final long serialVersionUID = 1L;
}
