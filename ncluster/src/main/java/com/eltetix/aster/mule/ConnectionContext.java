package com.eltetix.aster.mule;

import java.io.IOException;
import java.util.HashMap;

/**
 * ConnectionContext class
 * 
 * This class is responsible for holding connection context details that are
 * associated with each MuleInterface class instance
 * 
 */
public class ConnectionContext
{
	/**
	 * Close the connection with server
	 * @throws IOException
	 */
	public void close() throws IOException {
	    if (mInterface_ != null) {
	        mInterface_.close();
	        mInterface_ = null;
	    }
	}

	/**
	  * This function is used to initialize SSL client context in ConnectionContext
	  * object upon successful open of connection with MuleInterface or SSL
	  * negotiation with the server. after that MuleInterface layer can make use
	  * of the SSL context to encrypt/decrypt messages
	  * 
	  * @param[in] sslCtxt SSL client context returned by MuleInterface layer after
	  * a successful open of a connection with the server or after successful SSL
	  * negotiation
	  */
	public void sslClientContextIs(SslClientContext sslCtxt)
	{
	   sslContext_ = sslCtxt;
	}

	/**
	 * This function is used to initialize SSO client context in ConnectionContext
	 * object upon successful open of connection with MuleInterface or SSL
	 * negotiation with the server. after that MuleInterface layer can make use
	 * of the SSO context to fetch CF token when requested by user
	 * 
	 * @param[in] ssoCtxt SSO client context returned by MuleInterface layer after
	 * a successful open of a connection with the server or after successful SSL
	 * negotiation
	 */
	public void ssoClientContextIs(SsoClientContext ssoCtxt)
	{
	    ssoContext_ = ssoCtxt;
	}

	/**
	 * This function returns the SSO client context if available
	 * associated with the connection to the server
	 */
	public SsoClientContext ssoClientContext() { return ssoContext_; }

	/**
	 * Check if SSO is enabled
	 */
	public boolean isSSOEnabled() { return ssoContext_ != null; }

	/**
	 * Initialize with server and port
	 * @param server
	 * @param port
	 */
	public void connectionInitialize(String server, int port)
	{
	    mInterface_ = new MuleInterface(server, port, sslContext_,
	                                        ssoContext_);
	}
	/**
	 * Fetch the auto commit flag value
	 * @return
	 */
	public boolean autoCommitMode()
	{
	    return autoCommit_;
	}
	/**
	 * Set auto commit flag value
	 * @param autoCommit
	 */
	public void autoCommitModeIs(boolean autoCommit)
	{
	    autoCommit_ = autoCommit;
	}
	/**
	 * Fetch database name
	 * @return database name
	 */
	public String database()
	{
	    return dbName_;
	}
	/**
	 * Set Database name
	 * @param dbName
	 */
	public void databaseIs(String dbName)
	{
	    dbName_ = dbName;
	}
	/**
	 * Fetch mInterface
	 * @return mInterface
	 */
	public MuleInterface muleInterface()
	{
	    return mInterface_;
	}
	/**
	 * Add stmtCtx to its list
	 * @param stmtCtx
	 */
	public void addStatementContext(StatementContext stmtCtx)
	{
	    statementContexts_.put(stmtCtx.key(), stmtCtx);
	}
	/**
	 * Remove stmtCtx from the list
	 * @param stmtCtx
	 */
	public void deleteStatementContext(StatementContext stmtCtx)
	{
	    statementContexts_.remove(stmtCtx.key());
	}
	/**
	 * Get the list of StatementContexts
	 *
	 * @return List of StatementContexts
	 */
	public HashMap<Long, StatementContext> statementContexts()
	{
	    return statementContexts_;
	}

	// Data members
	private MuleInterface mInterface_ = null;
	private HashMap<Long, StatementContext> statementContexts_;
	private boolean autoCommit_ = true;
	private String dbName_ = null;
	private SslClientContext sslContext_ = null;
	private SsoClientContext ssoContext_ = null;

	public ConnectionContext()
	{
	    statementContexts_ = new HashMap<Long, StatementContext>();
	}
}
