// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The parameter sets of an execution: one, or one per batch entry. */
public class ExecutionContexts {
    private final List<ExecutionContext> contexts = new ArrayList<>();

    public void add(ExecutionContext context) {
        contexts.add(context);
    }

    public int getCount() {
        return contexts.size();
    }

    public Iterator<ExecutionContext> contextIterator() {
        return contexts.iterator();
    }
}
