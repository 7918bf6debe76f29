package com.eltetix.aster.mule;

import com.eltetix.aster.queen.ClientsConnectionAttrMsg;
import com.eltetix.aster.queen.ClientsErrorInfo;
import com.eltetix.aster.queen.ClientsErrorState;
import com.eltetix.aster.queen.ClientsFetchRet;
import com.eltetix.aster.queen.ClientsSystemInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

/**
 * Static facade over MuleInterface for the driver: connection and statement contexts, login,
 * connection attributes, system info, direct execution and fetching. Other calls go to
 * StatementContext.muleInterface() directly.
 */
public class Mule
{
    /** How to reach the server: SSL and SSO settings. */
    public static class ConnectionParameters
    {
        public boolean sslEnabled_ = false;
        public boolean sslEncryptReads_ = false;
        public boolean ssoEnabled_ = false;
        public String ssoServicePrincipalName = null;
    }

    /** An outcome: an empty SQL state means success. */
    public static class MuleErrorInfo
    {
        public String errorMsg_ = "";
        public String sqlState_ = "";
        public String severity_ = "";
        public String detail_ = "";
    }

    public enum ConnectionTrxIsolation
    {
        READ_UNCOMMITTED,
        READ_COMMITTED,
        REPEATABLE_READ,
        SERIALIZABLE
    }

    public enum ConnectionAccessMode
    {
        READ_WRITE,
        READ_ONLY
    }

    public static class MuleConnectionAttrs
    {
        public boolean autoCommit_ = true;
        public String currentCatalog_ = "";
        public ConnectionTrxIsolation transactionIsolation_ = ConnectionTrxIsolation.READ_COMMITTED;
        public ConnectionAccessMode accessMode_ = ConnectionAccessMode.READ_WRITE;
    }

    public static class MuleSystemInfo
    {
        public MuleErrorInfo errInfo_ = new MuleErrorInfo();
        public String databaseName_ = "";
        public String databaseVersion_ = "";
    }

    /**
     * One fetched batch. rowHeader_ is the row header PSDecoder is built from (null when the
     * statement returns no rows); results_ holds one buffer per row, each starting at offset 0;
     * commandStatus_ is the command tag, set on the last batch.
     */
    public static class MuleFetchRet
    {
        public MuleErrorInfo errInfo_ = new MuleErrorInfo();
        public String commandStatus_ = "";
        public boolean endOfData_ = false;
        public ByteBuffer rowHeader_ = null;
        public Vector<ByteBuffer> results_ = new Vector<ByteBuffer>();
    }

    public static ConnectionContext getConnectionContext()
    {
        return new ConnectionContext();
    }

    public static void setConnectionParameters(ConnectionContext connCtx,
                                               ConnectionParameters params)
    {
        connCtx.sslClientContextIs(params.sslEnabled_ ?
                                   new SslClientContext(params.sslEncryptReads_) : null);
        connCtx.ssoClientContextIs(params.ssoEnabled_ ?
                                   new SsoClientContext(params.ssoServicePrincipalName) : null);
    }

    /** Connects to the server at host:port and logs in to dbName. */
    public static MuleErrorInfo authenticate(ConnectionContext connCtx, String host, int port,
                                             String dbName, String userName, String passwd)
        throws Exception
    {
        connCtx.connectionInitialize(host, port);
        connCtx.databaseIs(dbName);
        return errorInfo(connCtx.muleInterface().authenticate(dbName, userName, passwd));
    }

    public static boolean isSuccess(MuleErrorInfo errInfo)
    {
        return errInfo == null || errInfo.sqlState_.length() == 0;
    }

    public static MuleConnectionAttrs defaultConnectionAttributes()
    {
        return new MuleConnectionAttrs();
    }

    public static MuleErrorInfo setConnectionAttributes(ConnectionContext connCtx,
                                                        MuleConnectionAttrs attrs)
        throws Exception
    {
        ClientsConnectionAttrMsg msg = new ClientsConnectionAttrMsg();
        msg.autoCommitIs(attrs.autoCommit_);
        msg.currentCatalogIs(attrs.currentCatalog_ == null ? "" : attrs.currentCatalog_);
        msg.transactionIsolationIs(ClientsConnectionAttrMsg.TransactionIsolation.valueOf(
            attrs.transactionIsolation_.name()));
        msg.accessModeIs(ClientsConnectionAttrMsg.AccessMode.valueOf(attrs.accessMode_.name()));
        MuleErrorInfo errInfo = errorInfo(connCtx.muleInterface().connectionAttributes(msg));
        if (isSuccess(errInfo)) {
            connCtx.autoCommitModeIs(attrs.autoCommit_);
        }
        return errInfo;
    }

    public static MuleSystemInfo getSystemInfo(ConnectionContext connCtx) throws Exception
    {
        ClientsSystemInfo sysInfo = connCtx.muleInterface().systemInfo();
        MuleSystemInfo ret = new MuleSystemInfo();
        ret.errInfo_ = errorInfo(sysInfo.errInfoExists() ? sysInfo.errInfo() : null);
        ret.databaseName_ = sysInfo.databaseName();
        ret.databaseVersion_ = sysInfo.databaseVersion();
        return ret;
    }

    public static StatementContext getStatementContext(ConnectionContext connCtx)
    {
        StatementContext stmtCtx = new StatementContext(connCtx);
        connCtx.addStatementContext(stmtCtx);
        return stmtCtx;
    }

    public static void deleteStatementContext(StatementContext stmtCtx) throws Exception
    {
        stmtCtx.connectionContext().deleteStatementContext(stmtCtx);
    }

    public static MuleErrorInfo executeDirect(StatementContext stmtCtx, String statement)
        throws Exception
    {
        return errorInfo(stmtCtx.muleInterface().execute(statement, null));
    }

    /**
     * Fetches up to numRows rows of the pending result. Requests of 1000 rows and more are
     * prefetched in the background (MuleInterface.threadedFetch).
     */
    public static MuleFetchRet fetch(StatementContext stmtCtx, int numRows) throws Exception
    {
        return fetchRet(stmtCtx.muleInterface().threadedFetch(numRows));
    }

    /** Asks for the server's data types; fetch then returns one (oid, name, length) row each. */
    public static MuleErrorInfo dataTypes(StatementContext stmtCtx) throws Exception
    {
        return errorInfo(stmtCtx.muleInterface().dataTypes());
    }

    public static void disconnect(ConnectionContext connCtx) throws IOException
    {
        try {
            connCtx.muleInterface().disconnect();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(e.getMessage());
        }
    }

    /** A MuleFetchRet from a MuleInterface fetch, with its rows split one buffer each. */
    public static MuleFetchRet fetchRet(MuleInterface.FetchReturn fetchReturn)
    {
        MuleFetchRet ret = new MuleFetchRet();
        ClientsFetchRet fetchRet = fetchReturn.fetchRet();
        ret.errInfo_ = errorInfo(fetchRet.errInfoExists() ? fetchRet.errInfo() : null);
        ret.commandStatus_ = fetchRet.commandStatus();
        ret.endOfData_ = fetchRet.endOfData();
        if (fetchRet.responseSchema().length > 0) {
            ret.rowHeader_ = ByteBuffer.wrap(fetchRet.responseSchema());
        }
        ByteBuffer data = fetchReturn.rowData();
        if (data != null) {
            // Each row is a 2-byte field count, then per field a 4-byte length (-1 for NULL)
            // and that many bytes.
            byte[] bytes = data.array();
            int pos = 0;
            while (pos < bytes.length) {
                int start = pos;
                int fields = data.getShort(pos);
                pos += 2;
                for (int i = 0; i < fields; i++) {
                    pos += 4 + Math.max(data.getInt(pos), 0);
                }
                ret.results_.add(ByteBuffer.wrap(Arrays.copyOfRange(bytes, start, pos)));
            }
        }
        return ret;
    }

    /** A MuleErrorInfo from a MuleInterface error info; null reads as success. */
    public static MuleErrorInfo errorInfo(ClientsErrorInfo errInfo)
    {
        MuleErrorInfo ret = new MuleErrorInfo();
        if (errInfo != null && errInfo.errStateExists()) {
            ClientsErrorState errState = errInfo.errState();
            ret.errorMsg_ = errState.errorMsg();
            ret.sqlState_ = errState.sqlStateCode();
            ret.severity_ = errState.severity();
            ret.detail_ = errState.detail();
        }
        return ret;
    }
}
