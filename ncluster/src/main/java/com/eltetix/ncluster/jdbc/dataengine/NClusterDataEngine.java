/*
 * Bridges the Simba DSI data engine to the Mule client of one nCluster statement. prepare hands
 * SQL to a new NClusterQueryExecutor. makeNewMetadataResult maps each metadata source ID to one
 * MuleInterface catalog call, passing the JDBC restrictions by position as strings, and checks the
 * returned error info. It then fetches the first batch through NClusterQueryExecutor.fetch and
 * wraps it in an NClusterResultSet. Both paths use the statement's settings and Mule statement
 * context, so a catalog result is read from the same context that query execution uses.
 */
package com.eltetix.ncluster.jdbc.dataengine;

import com.eltetix.aster.mule.Mule;
import com.eltetix.aster.mule.MuleInterface;
import com.eltetix.aster.queen.ClientsErrorInfo;
import com.eltetix.aster.queen.ClientsRelationMsg;
import com.eltetix.ncluster.jdbc.core.MuleException;
import com.eltetix.ncluster.jdbc.core.NClusterException;
import com.eltetix.ncluster.jdbc.core.NClusterStatement;
import com.eltetix.ncluster.jdbc.exceptions.NClusterMessageKey;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.util.List;
import java.util.Vector;

/**
 * nCluster data engine: SQL runs through NClusterQueryExecutor; the catalog calls go to the
 * matching MuleInterface calls, whose rows the server sends in the JDBC column layout.
 */
public class NClusterDataEngine implements IDataEngine {
    /**
     * The statement whose log, settings and Mule statement context every call of this engine uses.
     */
    private final NClusterStatement statement_;

    public NClusterDataEngine(NClusterStatement statement) {
        statement_ = statement;
    }

    @Override
    public IQueryExecutor prepare(String sql) {
        LogUtilities.logFunctionEntrance(statement_.getLog(), sql);
        return new NClusterQueryExecutor(statement_, sql);
    }

    @Override
    public IResultSet makeNewMetadataResult(MetadataSourceID id, List<String> restrictions)
        throws ErrorException {
        LogUtilities.logFunctionEntrance(statement_.getLog(), id, restrictions);
        // The interface is taken from the statement context on each call; the catalog call leaves
        // its result pending there for the fetch at the end of this method.
        MuleInterface mi = statement_.getSettings().muleStatementContext_.muleInterface();
        ClientsErrorInfo errInfo;
        try {
            switch (id) {
                case CATALOGS:
                    errInfo = mi.catalogs();
                    break;
                case SCHEMAS:
                    // Restrictions are positional and arg turns missing ones into "", so a list
                    // holding only a catalog gives schemas(catalog, "").
                    errInfo = mi.schemas(arg(restrictions, 0), arg(restrictions, 1));
                    break;
                case TABLES:
                    // Index 3 holds the table-type list, such as "TABLE, VIEW", which
                    // relationTypes turns into enum values; an empty list becomes null.
                    errInfo = mi.relations(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2),
                                           relationTypes(arg(restrictions, 3)));
                    break;
                case TABLE_TYPES:
                    errInfo = mi.tableTypes();
                    break;
                case COLUMNS:
                    errInfo = mi.columns(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2),
                                         arg(restrictions, 3));
                    break;
                case PRIMARY_KEYS:
                    // Only the first three restrictions are forwarded; the fourth argument is
                    // always "".
                    errInfo = mi.primaryKeys(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2), "");
                    break;
                case INDEX_INFO:
                    errInfo = mi.indexes(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2));
                    break;
                case TABLE_PRIVILEGES:
                    errInfo = mi.relationPrivileges(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2));
                    break;
                case COLUMN_PRIVILEGES:
                    errInfo = mi.columnPrivileges(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2),
                                                  arg(restrictions, 3));
                    break;
                case PROCEDURES:
                    errInfo = mi.procedures(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2));
                    break;
                case PROCEDURE_COLUMNS:
                    errInfo = mi.procedureColumns(arg(restrictions, 0), arg(restrictions, 1), arg(restrictions, 2),
                                                  arg(restrictions, 3));
                    break;
                default:
                    // Any other source ID is reported as unsupported, with the ID's name as the
                    // message argument.
                    throw new NClusterException(NClusterMessageKey.AD_UNSUPPORTED_METADATA.name(),
                                                new String[] {id.name()});
            }
        } catch (ErrorException e) {
            // Exceptions that are already ErrorException pass through unchanged; any other failure
            // of the Mule call is wrapped in a MuleException below.
            throw e;
        } catch (Exception e) {
            throw new MuleException(e);
        }
        // A call can return normally and still report a server error in its error info, so this
        // check comes before any fetch.
        Mule.MuleErrorInfo muleErrInfo = Mule.errorInfo(errInfo);
        if (!Mule.isSuccess(muleErrInfo)) {
            throw new MuleException(muleErrInfo);
        }
        // The first batch, of muleFetchCount_ rows, is fetched here; NClusterResultSet builds its
        // decoder from this batch's row header and fetches later batches itself.
        return new NClusterResultSet(statement_.getSettings(), NClusterQueryExecutor.fetch(statement_.getSettings(),
            statement_.getSettings().connectionSettings_.muleFetchCount_));
    }

    /** A restriction, with a missing or null one as "" (all). */
    private static String arg(List<String> restrictions, int index) {
        // An index past the end of the list is treated like a null restriction, so both give "".
        String value = index < restrictions.size() ? restrictions.get(index) : null;
        return value == null ? "" : value;
    }

    /** getTables' comma separated types; none means every type. */
    private static Vector<ClientsRelationMsg.RelationType> relationTypes(String types) {
        if (types.isEmpty()) {
            return null;
        }
        Vector<ClientsRelationMsg.RelationType> result = new Vector<ClientsRelationMsg.RelationType>();
        for (String type : types.split(",")) {
            for (ClientsRelationMsg.RelationType known : ClientsRelationMsg.RelationType.values()) {
                // Names are trimmed, spaces become underscores, and matching ignores case, so "
                // system table " would match a constant named SYSTEM_TABLE. Unknown names are
                // dropped, so a list of only unknown names gives an empty vector, not null.
                if (known.name().equalsIgnoreCase(type.trim().replace(' ', '_'))) {
                    result.add(known);
                }
            }
        }
        return result;
    }

    /**
     * Empty: the engine keeps nothing but the statement reference.
     */
    @Override
    public void close() {
    }
}
