// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;

/** Runs one prepared statement, once per execution context. */
public interface IQueryExecutor {
    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException;

    ExecutionResults getResults();

    void cancelExecute();

    void close();
}
