/*
 * Opens a Mule statement context from its connection's Mule connection context and keeps it in a
 * StatementSettings that also points at the connection's shared settings. The data engine it
 * creates receives this statement. executeDirect executes text and then fetches once to collect
 * the outcome. close releases the Mule context and notifies the connection only once.
 */
package com.eltetix.ncluster.jdbc.core;

import com.eltetix.aster.mule.Mule;
import com.eltetix.ncluster.jdbc.dataengine.NClusterDataEngine;
import com.simba.dsi.core.impl.DSIStatement;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

/**
 * nCluster-specific implementation of DSIStatement: a Mule statement context on the connection,
 * and the transaction statements the connection runs through it.
 */
public class NClusterStatement extends DSIStatement {

    private final NClusterConnection connection_;
    private final NClusterSettings.StatementSettings settings_ = new NClusterSettings.StatementSettings();
    /**
     * Stays null until notifyCursorNameChange is first called.
     */
    private String cursorName_;
    private boolean closed_ = false;

    NClusterStatement(NClusterConnection connection, NClusterSettings.ConnectionSettings settings)
        throws ErrorException {
        super(connection);
        LogUtilities.logFunctionEntrance(getLog(), connection);
        connection_ = connection;
        settings_.connectionSettings_ = settings;
        // Opened for each statement from the connection's Mule context, so that context must
        // already be set in settings before a statement is created.
        settings_.muleStatementContext_ = Mule.getStatementContext(settings.muleConnectionContext_);
    }

    public NClusterSettings.StatementSettings getSettings() {
        return settings_;
    }

    /** The cursor name, also the name of the plan a prepared statement makes on the server. */
    public String getCursorName() {
        return cursorName_;
    }

    public void notifyCursorNameChange(String cursorName) {
        cursorName_ = cursorName;
    }

    @Override
    public IDataEngine createDataEngine() {
        LogUtilities.logFunctionEntrance(getLog());
        return new NClusterDataEngine(this);
    }

    /** Ends the blocking Mule call this connection is in, from another thread. */
    public void cancel() {
        settings_.muleStatementContext_.muleInterface().kickMuleFromBlockingOp();
    }

    public void executeBeginTransaction() throws ErrorException {
        executeDirect("BEGIN");
    }

    public void executeCommit() throws ErrorException {
        executeDirect("COMMIT");
    }

    public void executeRollback() throws ErrorException {
        executeDirect("ROLLBACK");
    }

    /** Runs a statement that returns no rows and reads its command tag. */
    private void executeDirect(String sql) throws ErrorException {
        Mule.MuleErrorInfo errInfo;
        Mule.MuleFetchRet fetchRet;
        try {
            errInfo = Mule.executeDirect(settings_.muleStatementContext_, sql);
            if (!Mule.isSuccess(errInfo)) {
                throw new MuleException(errInfo);
            }
            // A fetch follows the execute so that its error info can be checked too; the rows it
            // returns are not used.
            fetchRet = Mule.fetch(settings_.muleStatementContext_, settings_.connectionSettings_.muleFetchCount_);
        } catch (ErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new MuleException(e);
        }
        // Checked outside the try, so this MuleException is thrown directly instead of going
        // through the catches.
        if (!Mule.isSuccess(fetchRet.errInfo_)) {
            throw new MuleException(fetchRet.errInfo_);
        }
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getLog());
        if (!closed_) {
            // Set before the context is deleted, so a second close does nothing even if deletion
            // failed.
            closed_ = true;
            try {
                Mule.deleteStatementContext(settings_.muleStatementContext_);
            } catch (Exception e) {
                LogUtilities.logError(e, getLog());
            }
            // Reached whether or not deleting the Mule context threw, so the connection is told of
            // the first close even when deletion fails.
            connection_.statementDeleted(this);
        }
    }
}
