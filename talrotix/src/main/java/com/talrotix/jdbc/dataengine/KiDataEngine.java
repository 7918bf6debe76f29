/*
 * Serves one statement's requests for SQL and catalog results. prepare hands the SQL to a new
 * KiQueryExecutor bound to the statement's connection. Of the catalog calls, only COLUMNS is
 * answered, through KiColumnsMetadataSource; any other fails with an ErrorException. Apart from
 * the statement it keeps no state.
 */
package com.talrotix.jdbc.dataengine;

import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.KiStatement;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.util.List;

/**
 * Talrotix-specific data engine: SQL runs through KiQueryExecutor; of the catalog calls, the
 * columns of a table are answered by KiColumnsMetadataSource.
 */
public class KiDataEngine implements IDataEngine
{
    private final KiStatement m_statement;

    public KiDataEngine(KiStatement statement)
    {
        m_statement = statement;
    }

    private KiConnection getConnection()
    {
        // The cast throws ClassCastException if the statement's parent connection is not a
        // KiConnection.
        return (KiConnection) m_statement.getParentConnection();
    }

    @Override
    public IQueryExecutor prepare(String sql)
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), sql);
        return new KiQueryExecutor(getConnection(), sql);
    }

    @Override
    public IResultSet makeNewMetadataResult(MetadataSourceID id, List<String> restrictions) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), id, restrictions);
        if (id != MetadataSourceID.COLUMNS) {
            // The exception ends the call here, so only COLUMNS requests reach the line below.
            KiDriver.throwGeneralException("Catalog function " + id + " is not supported");
        }
        // restrictions is passed through unchanged; KiColumnsMetadataSource reads the table name
        // at index 2 and the column pattern at index 3.
        return new KiColumnsMetadataSource(getConnection(), restrictions);
    }

    @Override
    public void close()
    {
    }
}
