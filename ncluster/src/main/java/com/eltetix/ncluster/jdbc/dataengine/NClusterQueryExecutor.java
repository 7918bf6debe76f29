/*
 * Executes one SQL text for the DSI layer through the statement's Mule context. Whether
 * getMetadataForParameters has run decides the mode. Before it runs, parameters_ is null and
 * execute sends the SQL directly. After it runs, the SQL is a server plan named by the cursor
 * name, and execute sends each context's inputs to it as text. After each execution, fetch pulls
 * the first batch: a row header yields an NClusterResultSet, otherwise the command status yields
 * an update count. fetch is package-visible and is also used by NClusterDataEngine and
 * NClusterResultSet.
 */
package com.eltetix.ncluster.jdbc.dataengine;

import com.eltetix.aster.mule.Mule;
import com.eltetix.aster.mule.MuleInterface;
import com.eltetix.aster.queen.ClientsDescribeParams;
import com.eltetix.ncluster.jdbc.core.MuleException;
import com.eltetix.ncluster.jdbc.core.NClusterException;
import com.eltetix.ncluster.jdbc.core.NClusterSettings;
import com.eltetix.ncluster.jdbc.core.NClusterStatement;
import com.eltetix.ncluster.jdbc.exceptions.NClusterMessageKey;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.support.IWarningListener;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;
import org.postgresql.util.PGbytea;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Runs one SQL statement through Mule, once per execution context. A statement runs directly; once
 * its parameters are asked for (a PreparedStatement), it is prepared as a plan named after the
 * statement's cursor and executed with the parameters as text. A result with a row description
 * becomes an NClusterResultSet; otherwise the command tag gives the row count.
 */
public class NClusterQueryExecutor implements IQueryExecutor {
    private final NClusterStatement statement_;
    private final NClusterSettings.StatementSettings settings_;
    private final String sql_;
    /**
     * Stays null until getMetadataForParameters runs; execute uses its nullness to choose between
     * direct and prepared execution.
     */
    private ArrayList<ParameterMetadata> parameters_ = null;
    /**
     * Cleared at the start of each execute and then filled with one result per execution context,
     * in context order.
     */
    private final ExecutionResults results_ = new ExecutionResults();

    public NClusterQueryExecutor(NClusterStatement statement, String sql) {
        statement_ = statement;
        settings_ = statement.getSettings();
        sql_ = sql;
    }

    private MuleInterface muleInterface() {
        return settings_.muleStatementContext_.muleInterface();
    }

    private static void check(Mule.MuleErrorInfo errInfo) throws MuleException {
        if (!Mule.isSuccess(errInfo)) {
            throw new MuleException(errInfo);
        }
    }

    /** Prepares the plan and describes its parameters, typed by the server's type mappings. */
    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
        // The plan is prepared only once; later calls return the cached list without contacting
        // the server.
        if (parameters_ == null) {
            ClientsDescribeParams described;
            try {
                // prepare must succeed first, because describeParams reads the plan under the same
                // cursor name.
                check(Mule.errorInfo(muleInterface().prepare(statement_.getCursorName(), sql_)));
                described = muleInterface().describeParams(statement_.getCursorName());
            } catch (ErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new MuleException(e);
            }
            check(Mule.errorInfo(described.errInfoExists() ? described.errInfo() : null));
            parameters_ = new ArrayList<ParameterMetadata>();
            // Positions are 1-based because size() is 0 when the first OID is added. An OID
            // missing from the connection's type map is described as VARCHAR.
            for (int oid : described.paramTypes()) {
                NClusterSettings.TypeInfo type = settings_.connectionSettings_.typeMap_.get(oid);
                TypeMetadata typeMetadata = TypeMetadata.createTypeMetadata(type == null ? Types.VARCHAR : type.sqlType_);
                parameters_.add(new ParameterMetadata(parameters_.size() + 1, typeMetadata));
            }
        }
        return parameters_;
    }

    @Override
    public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException {
        LogUtilities.logFunctionEntrance(statement_.getLog(), contexts, warningListener);
        // Results of an earlier execute are dropped, so getResults reflects only this call.
        results_.clear();
        Iterator<ExecutionContext> it = contexts.contextIterator();
        while (it.hasNext()) {
            ArrayList<ParameterInputValue> inputs = it.next().getInputs();
            // A new execution ends whatever result the server was holding.
            settings_.connectionSettings_.activeResultSet_ = null;
            try {
                if (parameters_ == null) {
                    // In direct mode the context's inputs are not used; the SQL text goes as is.
                    check(Mule.executeDirect(settings_.muleStatementContext_, sql_));
                } else {
                    Vector<String> params = new Vector<String>();
                    for (ParameterInputValue input : inputs) {
                        // params.size() + 1 is the 1-based position of the value being converted;
                        // it is used only in the null-parameter message.
                        params.add(text(input, params.size() + 1));
                    }
                    // The parameters go to the plan prepared under the cursor name, so that name
                    // must not have changed since getMetadataForParameters.
                    check(Mule.errorInfo(muleInterface().execute(statement_.getCursorName(), params)));
                }
            } catch (ErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new MuleException(e);
            }
            // Both modes read their outcome the same way: the first batch tells whether rows came
            // back.
            Mule.MuleFetchRet fetchRet = fetch(settings_, settings_.connectionSettings_.muleFetchCount_);
            if (fetchRet.rowHeader_ != null) {
                results_.add(new ExecutionResult(new NClusterResultSet(settings_, fetchRet)));
            } else {
                // The count comes from the command tag; any negative decoded value is reported as
                // 0.
                results_.add(new ExecutionResult(Math.max(PSDecoder.decodeRowCount(fetchRet.commandStatus_), 0)));
            }
        }
    }

    /** A parameter value as the text the server reads. */
    private static String text(ParameterInputValue input, int index) throws ErrorException {
        // A null value is rejected, and the error names its 1-based position.
        if (input.isNull()) {
            throw new NClusterException(NClusterMessageKey.AD_NULL_PARAMETER.name(),
                                        new String[] {Integer.toString(index)});
        }
        Object value = input.getData().getObject();
        if (value instanceof byte[]) {
            // Byte arrays use the PostgreSQL bytea text form from the driver's PGbytea.
            return PGbytea.toPGString((byte[]) value);
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value written as 1E+3 is sent as
            // "1000".
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** Fetches the next batch of the statement context's pending result. */
    static Mule.MuleFetchRet fetch(NClusterSettings.StatementSettings settings, int rows) throws ErrorException {
        Mule.MuleFetchRet fetchRet;
        try {
            // Any exception from the Mule call is wrapped. An error reported in errInfo_ after a
            // normal return is thrown by the check below.
            fetchRet = Mule.fetch(settings.muleStatementContext_, rows);
        } catch (Exception e) {
            throw new MuleException(e);
        }
        check(fetchRet.errInfo_);
        return fetchRet;
    }

    @Override
    public ExecutionResults getResults() {
        return results_;
    }

    /** Called from another thread while execute or a fetch blocks. */
    @Override
    public void cancelExecute() {
        // Cancellation is left to the statement.
        statement_.cancel();
    }

    @Override
    public void close() {
    }
}
