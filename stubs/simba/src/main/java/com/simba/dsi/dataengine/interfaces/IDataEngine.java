// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.support.exceptions.ErrorException;

import java.util.List;

/**
 * Prepares SQL into query executors, and answers the DatabaseMetaData catalog calls with result
 * sets laid out as JDBC describes them.
 */
public interface IDataEngine {
    IQueryExecutor prepare(String sql) throws ErrorException;

    IResultSet makeNewMetadataResult(MetadataSourceID id, List<String> restrictions) throws ErrorException;

    void close();
}
