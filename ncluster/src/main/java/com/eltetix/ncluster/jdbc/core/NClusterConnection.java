package com.eltetix.ncluster.jdbc.core;

import com.eltetix.aster.mule.Mule;
import com.eltetix.ncluster.Driver;
import com.eltetix.ncluster.jdbc.dataengine.NativeSqlParser;
import com.eltetix.ncluster.jdbc.dataengine.PSDecoder;
import com.eltetix.ncluster.jdbc.exceptions.NClusterMessageKey;
import com.simba.dsi.core.impl.DSIConnection;
import com.simba.dsi.core.impl.DSIDriver;
import com.simba.dsi.core.impl.DSILogger;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.exceptions.BadAuthException;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.dsi.utilities.DSIMessageKey;
import com.simba.support.ILogger;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class NClusterConnection extends DSIConnection {
	
	public static final int SQL_MODE_READ_ONLY = 1;
	public static final int SQL_MODE_READ_WRITE = 0;

	/* (non-Javadoc)
	 * @see java.sql.Connection#close()
	 */
	public void close() {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		if (isConnected_) {
			try {
				disconnect();
			} catch (ErrorException e) {
				LogUtilities.logError(e, this.getConnectionLog());
			}
		}
	}

	/** 
	 * Authenticates the user to the database using Mule, then sets the
	 * driver properties from the connection string and the server.
	 */
	public void connect(ConnSettingRequestMap connSettingRequestMap)
	throws ErrorException, BadAuthException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog(), connSettingRequestMap);
		String dbname = null;
		String port = null;
		String host = null;
		String username = null;
		String password = null;
		Variant value;

		// Get the required connection properties.

		value = this.getRequiredSetting("DATABASE",	connSettingRequestMap);
		dbname = value.getString();

		value = this.getRequiredSetting("PORT",	connSettingRequestMap);
		port = value.getString();

		value = this.getRequiredSetting("Server", connSettingRequestMap);
		host = value.getString();

		Mule.ConnectionParameters muleConnectionParameters = new Mule.ConnectionParameters();
		muleConnectionParameters.sslEnabled_ = false;
		muleConnectionParameters.sslEncryptReads_ = false;
		muleConnectionParameters.ssoEnabled_ = false;

		value = this.getOptionalSetting("ENABLESSO", connSettingRequestMap);

		if (value != null && value.getString().equals("true")) {
			// Client is sending sso properties
				muleConnectionParameters.ssoEnabled_ = true;

				value = this.getOptionalSetting("SERVICENAME",
						connSettingRequestMap);
				if (value != null ) {
					muleConnectionParameters.ssoServicePrincipalName = value.getString();
				}

				this.setOptionalSSOParameters(connSettingRequestMap);
			}
		else {
			// Client is sending uid and password
			value = this.getRequiredSetting("UID", connSettingRequestMap);
			username = value.getString();

			value = this.getRequiredSetting("PWD", connSettingRequestMap);
			password = value.getString();

		}

		value = this.getOptionalSetting("ENABLESSL", connSettingRequestMap);

		if (value != null
				&& value.getString().equals("true")) {
			// Client is sending SSL properties
			muleConnectionParameters.sslEnabled_ = true;

			value = this.getOptionalSetting("SSLENCRYPTREADS",
					connSettingRequestMap);
			if (value != null
					&& value.getString().equals("true")) {
				muleConnectionParameters.sslEncryptReads_ = true;
			}

			value = this.getOptionalSetting("SSLTRUSTSTORE", connSettingRequestMap);
			if(value != null) {
				System.setProperty("javax.net.ssl.trustStore",value.getString());
			}
			
			value = this.getOptionalSetting("SSLTRUSTSTOREPASSWORD", connSettingRequestMap);
			if(value != null) {
				System.setProperty("javax.net.ssl.trustStorePassword",value.getString());
			}
			
			this.setOptionalSSLParameters(connSettingRequestMap);
		}

		// Set connection parameters
		Mule.setConnectionParameters(this.settings_.muleConnectionContext_,
				muleConnectionParameters);

		// Authenticate user and handle errors
		Mule.MuleErrorInfo				muleErrInfo = null;
		try {
			muleErrInfo = Mule.authenticate(this.settings_.muleConnectionContext_,
					host, Integer.parseInt(port), dbname, username, password);
		} catch (Exception e) {
			throw new NClusterException(NClusterMessageKey.AD_CONNECT_FAILED.name());
		}
		if (!Mule.isSuccess(muleErrInfo)) {
			throw new MuleException(muleErrInfo);
		}

		// With SSO the user name comes from the SSO client context
		if (this.settings_.muleConnectionContext_.isSSOEnabled()) {
			username = this.settings_.muleConnectionContext_.ssoClientContext().getUserName();				
		}
		
		try {
			this.setProperty(101, new Variant(Variant.TYPE_STRING, host));
			this.setProperty(139, new Variant(Variant.TYPE_STRING, username));
			this.setProperty(22, new Variant(Variant.TYPE_STRING, dbname));
		} catch (Exception e) {
			throw new NClusterException(NClusterMessageKey.CONN_DEFAULT_PROP_ERR.name());
		}

		// We've successfully connected at this point
		this.isConnected_ = true;

		// Update Mule connection attributes
		this.muleConnectionAttrsNeedUpdate();

		this.setConnectedPropertyValues(connSettingRequestMap);

		try {
			this.setMuleConnectionAttrs();
		} catch (Exception e) {
			throw new MuleException(e);
		}
	}
	
	private void setOptionalSSOParameters(ConnSettingRequestMap connSettingRequestMap) {
		Variant value = this.getOptionalSetting("KDC",connSettingRequestMap);
		if(value != null) {
			System.setProperty("java.security.krb5.kdc",value.getString());
		}	
		
		value = this.getOptionalSetting("REALM", connSettingRequestMap);
		if(value != null) {
			System.setProperty("java.security.krb5.realm", value.getString());
		}
		
		value = this.getOptionalSetting("JAASLOGINCONF" ,connSettingRequestMap);
		if(value != null) {
			System.setProperty("java.security.auth.login.config", value.getString());
		}
		
	}

	private void setOptionalSSLParameters(ConnSettingRequestMap connSettingRequestMap) {
		Variant value = this.getOptionalSetting("SSLCERTIFICATEPATH", connSettingRequestMap);
		if(value != null) {
			System.setProperty("javax.net.ssl.keyStore", value.getString());
		}
	}

	/**
	 * Overridden function updateConnectionSettings.
	 */
	public ConnSettingResponseMap updateConnectionSettings (
			ConnSettingRequestMap connSettingRequestMap) throws BadAuthException,
			ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		ConnSettingResponseMap responseMap = new ConnSettingResponseMap();


		this.verifyRequiredSetting("Server", connSettingRequestMap, responseMap);
		this.verifyRequiredSetting("DATABASE", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("PORT", connSettingRequestMap, responseMap);

		Variant value;
		value = this.getOptionalSetting("ENABLESSO",connSettingRequestMap);
		if (value != null) {
			// if we're sending sso
			this.verifyOptionalSetting("UID", connSettingRequestMap, responseMap);
			this.verifyOptionalSetting("PWD", connSettingRequestMap, responseMap);
			this.verifyOptionalSetting("ENABLESSO", connSettingRequestMap, responseMap);
		} else {
			this.verifyRequiredSetting("UID", connSettingRequestMap, responseMap);
			this.verifyRequiredSetting("PWD", connSettingRequestMap, responseMap);
		}

		this.verifyOptionalSetting("GSSPATH", connSettingRequestMap, responseMap);

		// SSL connection parameters.
		this.verifyOptionalSetting("ENABLESSL", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLENCRYPTREADS", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLALLOWSELFSIGNEDPEER", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLFILETYPE", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLPRIVATEKEYPATH", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLCERTIFICATEPATH", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLTRUSTEDCADIR", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("SSLTRUSTSTORE", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("MAXLENCHAR", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("MAXLENVARCHAR", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("MAXLENLVC", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("MAXLENBINARY", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("MAXLENVARBINARY", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("MAXLENLVB", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("SQLSUPPORTEDCONVERSIONS", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("NUMERICASDECIMAL", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("NUMERICANDDECIMALASDOUBLE", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("BYTEAASVARCHAR", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("ENABLE_BACKSLASH_ESCAPES", connSettingRequestMap, responseMap);
		this.verifyOptionalSetting("ENABLE_QUOTED_IDENTIFIERS", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("FETCH_COUNT", connSettingRequestMap, responseMap);

		this.verifyOptionalSetting("autocommit", connSettingRequestMap, responseMap);

		return responseMap;
	}

	/**
	 * Set the default properties based on what we know now.
	 * @throws ErrorException 
	 * @throws NClusterException 
	 */
	private void setDefaultProperties() throws ErrorException {
		try {
			this.setProperty(41, new Variant(Variant.TYPE_STRING, "Aster Database"));
			this.setProperty(42, new Variant(Variant.TYPE_STRING, Driver.getVersion()));
			this.setProperty(101, new Variant(Variant.TYPE_STRING, "Aster Database"));
			this.setProperty(40, new Variant(Variant.TYPE_STRING, "N"));
			this.setProperty(46, new Variant(Variant.TYPE_STRING, "Y"));
			this.setProperty(94, new Variant(Variant.TYPE_STRING, "Y"));
			this.setProperty(63, new Variant(Variant.TYPE_STRING, "Y"));
			this.setProperty(97, new Variant(Variant.TYPE_STRING, "N"));
			this.setProperty(1, new Variant(Variant.TYPE_STRING, "N"));
			this.setProperty(91, new Variant(Variant.TYPE_LONG, 0L));
			this.setProperty(6, new Variant(Variant.TYPE_LONG, 64L));
			this.setProperty(70, new Variant(Variant.TYPE_LONG, 32L));
			this.setProperty(93, new Variant(Variant.TYPE_STRING, "Y"));
			this.setProperty(56, new Variant(Variant.TYPE_LONG, 3L));
			this.setProperty(58, new Variant(Variant.TYPE_STRING, " "));
			this.setProperty(137, new Variant(Variant.TYPE_LONG, 8L));
			this.setProperty(26, new Variant(Variant.TYPE_LONG, (long) Connection.TRANSACTION_SERIALIZABLE));
			this.setProperty(45, new Variant(Variant.TYPE_LONG, 8L));
			this.setProperty(16, new Variant(Variant.TYPE_LONG, (long) SQL_MODE_READ_WRITE));
			this.setProperty(136, new Variant(Variant.TYPE_CHAR, '\u0002'));
			this.setProperty(57, new Variant(Variant.TYPE_CHAR, '\u0002'));
			this.setProperty(82, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(92, new Variant(Variant.TYPE_LONG, 127L));
			this.setProperty(88, new Variant(Variant.TYPE_LONG, 1L));
			this.setProperty(89, new Variant(Variant.TYPE_LONG, 0L));
			this.setProperty(66, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(68, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(73, new Variant(Variant.TYPE_INT, 1600));
			this.setProperty(75, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(78, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(83, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(81, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(85, new Variant(Variant.TYPE_INT, 63));
			this.setProperty(79, new Variant(Variant.TYPE_INT, 1073741824));
			this.getParentEnvironment().setProperty(2, new Variant(Variant.TYPE_INT, 100));
		} catch (Exception e) {
			throw new NClusterException(NClusterMessageKey.CONN_DEFAULT_PROP_ERR.name());
		}
		return;
	}

	/**
	 * This creates a statement with empty ConnectionSettings.
	 */
	public synchronized IStatement createStatement() throws ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		this.setMuleConnectionAttrs();
		NClusterStatement					stmt;

		stmt = new NClusterStatement(this, this.settings_);
		statements_.add(stmt);
		stmt.notifyCursorNameChange("Statement" + NClusterConnection.statementID++);

		return stmt;
	}

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#beginTransaction()
	 */
	@Override
	public void beginTransaction() throws ErrorException {
		// set mule connection attrs in case 'autocommit' property was changed
		this.setMuleConnectionAttrs();
		if(statements_.size() > 0)
			statements_.iterator().next().executeBeginTransaction();
		else
			((NClusterStatement) this.createStatement()).executeBeginTransaction();
	} 

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#commit()
	 */
	@Override
	public void commit() throws ErrorException {
		// set mule connection attrs in case 'autocommit' property was changed
		this.setMuleConnectionAttrs();
		if(statements_.size() > 0)
			statements_.iterator().next().executeCommit();
		else
			((NClusterStatement) this.createStatement()).executeCommit();
	} 

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#createSavepoint(java.lang.String)
	 */
	@Override
	public void createSavepoint(String name) throws ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		throw DSIDriver.s_DSIMessages
		.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name());
	} 

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#releaseSavepoint(java.lang.String)
	 */
	@Override
	public void releaseSavepoint(String name) throws ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		throw DSIDriver.s_DSIMessages
		.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name());
	} 

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#rollback()
	 */
	@Override
	public void rollback() throws ErrorException {
		// set mule connection attrs in case 'autocommit' property was changed
		this.setMuleConnectionAttrs();
		if(statements_.size() > 0)
			statements_.iterator().next().executeRollback();
		else
			((NClusterStatement) this.createStatement()).executeRollback();
	} 

	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#rollback(java.lang.String)
	 */
	@Override
	public void rollback(String name) throws ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		throw DSIDriver.s_DSIMessages
		.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name());
	} 

	

	/**
	 * Set the Mule connection attributes for this connection, when connected
	 * and an update is pending.
	 * 
	 * @throws ErrorException 
	 * @throws NClusterException 
	 */
	public synchronized void setMuleConnectionAttrs()
	throws ErrorException {
		
			
		if (this.isConnected_ && this.muleConnectionAttrsNeedUpdate_) {
			Mule.MuleConnectionAttrs muleConnectionAttrs;
			
			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"SetMuleConnectionAttrs", "ENTER MULE: defaultConnectionAttributes");
			muleConnectionAttrs = Mule.defaultConnectionAttributes();
			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"SetMuleConnectionAttrs", "EXIT MULE: defaultConnectionAttributes");

			// Set autocommit
			try {
				muleConnectionAttrs.autoCommit_ = (1L == this.getProperty(19).getLong()) ? true
					: false;
			} catch (IncorrectTypeException e) {
				throw new NClusterException(DSIMessageKey.DATA_TYPE_MISMATCH.name());
			}
			// Set currentdatabase
			muleConnectionAttrs.currentCatalog_ = this.getProperty(22).getString();

			// Set Transtaction Isolation
			int isolevel = 0;
			try {
				isolevel = this.getProperty(26).getInt();
			} catch (Exception e) {
				throw new NClusterException(DSIMessageKey.DATA_TYPE_MISMATCH.name());
			}
			switch(isolevel) {
			case Connection.TRANSACTION_READ_UNCOMMITTED:
				muleConnectionAttrs.transactionIsolation_ = Mule.ConnectionTrxIsolation.READ_UNCOMMITTED;
				break;
			case Connection.TRANSACTION_READ_COMMITTED:
				muleConnectionAttrs.transactionIsolation_ = Mule.ConnectionTrxIsolation.READ_COMMITTED;
				break;
			case Connection.TRANSACTION_REPEATABLE_READ:
				muleConnectionAttrs.transactionIsolation_ = Mule.ConnectionTrxIsolation.REPEATABLE_READ;
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				muleConnectionAttrs.transactionIsolation_ = Mule.ConnectionTrxIsolation.SERIALIZABLE;
				break;
			}

			// Set read only
			int accessMode = 0;
			try {
				accessMode = this.getProperty(16).getInt();
			} catch (Exception e) {
				throw new NClusterException(DSIMessageKey.DATA_TYPE_MISMATCH.name());
			}
			switch(accessMode) {
			case SQL_MODE_READ_WRITE:
				muleConnectionAttrs.accessMode_ = Mule.ConnectionAccessMode.READ_WRITE;
				break;
			case SQL_MODE_READ_ONLY:
				muleConnectionAttrs.accessMode_ = Mule.ConnectionAccessMode.READ_ONLY;
				break;
			}

			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"SetMuleConnectionAttrs", "ENTER MULE: setConnectionAttributes");
			Mule.MuleErrorInfo muleErrInfo = null;
			try{
				muleErrInfo = Mule.setConnectionAttributes(this.settings_.muleConnectionContext_, muleConnectionAttrs);
			} catch(Exception e) {
				throw new MuleException(e);
			}
			if (!Mule.isSuccess(muleErrInfo)) {
				throw new MuleException(muleErrInfo);
			}
			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"SetMuleConnectionAttrs", "EXIT MULE: setConnectionAttributes");
		}
	} //setMuleConnectionAttrs



	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#setProperty(int, com.simba.dsi.core.utilities.Variant)
	 */
	@Override
	public void setProperty (int propertyID,com.simba.dsi.core.utilities.Variant inputValue) throws ErrorException {
		Variant origValue = null;
		boolean setAutocommit = false;
		if(propertyID == 19) {
			this.muleConnectionAttrsNeedUpdate();
			setAutocommit = true;
		}
		else if(propertyID == 26 || 
				propertyID == 22 ||
				propertyID == 16) {
			this.muleConnectionAttrsNeedUpdate();
			try {origValue = this.getProperty(propertyID);
			} catch(Exception e) { return; }
		}
		try {
			super.setProperty(propertyID, inputValue);
			this.setMuleConnectionAttrs();
		} catch (Exception e) {
			// Restore the previous value; autocommit is not restored. The error then reaches the
			// caller.
			if(setAutocommit == false && 
					origValue != null) {
				try {
					super.setProperty(propertyID, origValue);
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			throw e;
		}
	}

	/**
	 * Applies the optional connection settings and reads the server properties.
	 * @throws ErrorException 
	 */
	public void setConnectedPropertyValues(ConnSettingRequestMap connSettingRequestMap) throws ErrorException {
		boolean quotedIdOn = false;

		this.settings_.warningListener_ = this.getWarningListener();

		Variant value;
		try {
			value = this.getOptionalSetting("MAXLENCHAR", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthChar_ = value.getInt();
			}

			value = this.getOptionalSetting("MAXLENVARCHAR", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthVarChar_ = value.getInt();
			}

			value = this.getOptionalSetting("MAXLENLVC", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthLongVarChar_ = value.getInt();
			}

			value = this.getOptionalSetting("MAXLENBINARY", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthBinary_ = value.getInt();
			}

			value = this.getOptionalSetting("MAXLENVARBINARY", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthVarBinary_ = value.getInt();
			}

			value = this.getOptionalSetting("MAXLENLVB", connSettingRequestMap);
			if (value != null) {
				this.settings_.maxLengthLongVarBinary_ = value.getInt();
			}

			value = this.getOptionalSetting("FETCH_COUNT", connSettingRequestMap);
			if (value != null) {
				int fetchSize = value.getInt();
				if(fetchSize <= 0)
					fetchSize = 32767;
				this.settings_.muleFetchCount_ = fetchSize;
			}

			value = this.getOptionalSetting("ENABLE_BACKSLASH_ESCAPES", connSettingRequestMap);
			if (value != null) {
				String escapeChars = value.getString().toLowerCase();
				// Only 'on' or 'off' are accepted
				if(escapeChars.equals("on") || 
						escapeChars.equals("off"))
						this.settings_.setAttributesMap_.put("ENABLE_BACKSLASH_ESCAPES", escapeChars);
			}
			
			value = this.getOptionalSetting("ENABLE_QUOTED_IDENTIFIERS", connSettingRequestMap);
			if (value != null) {
				String quotedIds = value.getString().toLowerCase();
				// Only 'on' or 'off' are accepted
				if(quotedIds.equals("on") || 
						quotedIds.equals("off")) {
					this.settings_.setAttributesMap_.put("ENABLE_QUOTED_IDENTIFIERS", quotedIds);
					quotedIdOn = true;
				}
			}
			
			value = this.getOptionalSetting("SQLSUPPORTEDCONVERSIONS", connSettingRequestMap);
			if (value != null) {
				int conv = value.getInt();
				if (conv >= 0 && conv < 5) {
					this.settings_.supportedConversions_ = NClusterSettings.SQLSupportedConversions.values()[conv];					
				}
			}

			value = this.getOptionalSetting("NUMERICASDECIMAL", connSettingRequestMap);
			if (value != null) {
				if (value.getInt() == 1) {
					this.settings_.numericAsDecimal_ = true;
				} else {
					this.settings_.numericAsDecimal_ = false;
				}
			}
			
			value = this.getOptionalSetting("NUMERICANDDECIMALASDOUBLE", connSettingRequestMap);
			if (value != null) {
				if (value.getInt() == 1) {
					if(this.settings_.numericAsDecimal_) {
						throw new NClusterException(NClusterMessageKey.AD_NUMBER_ICDOUBLE_ERROR.name());
					}
					this.settings_.numericAsDouble_ = true;
				} else {
					this.settings_.numericAsDouble_ = false;
				}
			}
			
			value = this.getOptionalSetting("BYTEAASVARCHAR", connSettingRequestMap);
			if (value != null) {
				if (value.getInt() == 1) {					
					this.settings_.byteaAsVarchar_ = true;
				} else {
					this.settings_.byteaAsVarchar_ = false;
				}
			}
			
			value = this.getOptionalSetting("autocommit", connSettingRequestMap);
			if (value != null) {
				String autocommit = value.getString().toLowerCase();
				if (autocommit.equalsIgnoreCase("true")) {
					this.setProperty(19, new Variant(Variant.TYPE_LONG, 1L));
				} else {
					this.setProperty(19, new Variant(Variant.TYPE_LONG, 0L));
				}
			}
		} catch (NumericOverflowException ex) {
			this.getConnectionLog().logError("ElteTix", "NClusterConnection",
					"SetConnectedPropertyValues", ex.getMessage());
			throw new NClusterException(DSIMessageKey.DATA_TYPE_MISMATCH.name());
		} catch (IncorrectTypeException ex) {
			this.getConnectionLog().logError("ElteTix", "NClusterConnection",
					"SetConnectedPropertyValues", ex.getMessage());
			throw new NClusterException(DSIMessageKey.DATA_TYPE_MISMATCH.name());
		}

		// Set SQL Info Generic (from input connection string)
		try {
			Variant tempVarchar = null;
			String dbName = null, hostName = null, userName = null;

			tempVarchar = this.getRequiredSetting("Server", connSettingRequestMap);
			hostName = new String(tempVarchar.getString());
			this.setProperty(101, new Variant(Variant.TYPE_STRING, hostName));

			tempVarchar = this.getRequiredSetting("DATABASE", connSettingRequestMap);
			dbName = new String(tempVarchar.getString());
			this.setProperty(22, new Variant(Variant.TYPE_STRING, dbName));

			tempVarchar = this.getOptionalSetting("UID", connSettingRequestMap);
			if (tempVarchar != null) {
				userName = new String(tempVarchar.getString());
				this.setProperty(139, new Variant(Variant.TYPE_STRING, userName));
			}

			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"SetConnectedPropertyValues", "ENTER MULE: getSystemInfo");
			Mule.MuleSystemInfo muleSystemInfo = null;
			try {
				muleSystemInfo = Mule.getSystemInfo(this.settings_.muleConnectionContext_);
			}catch(Exception e) {
				throw new MuleException(e);
			}
			this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
				"SetConnectedPropertyValues", "EXIT MULE: getSystemInfo");
			if (Mule.isSuccess(muleSystemInfo.errInfo_)) {
				String dbname = new String(muleSystemInfo.databaseName_);
				this.setProperty(41, new Variant(Variant.TYPE_STRING, dbname));

				String dbVer = new String(muleSystemInfo.databaseVersion_);
				this.setProperty(42, new Variant(Variant.TYPE_STRING, dbVer));

				// The quote character is cleared when ENABLE_QUOTED_IDENTIFIERS was given
				if (quotedIdOn == true) {
					this.setProperty(58, new Variant(Variant.TYPE_STRING, ""));
				}
			} else {
				throw new MuleException(muleSystemInfo.errInfo_);
			}

		} catch (NumericOverflowException ex) {
			this.getConnectionLog().logError("ElteTix", "NClusterConnection",
					"SetConnectedPropertyValues", ex.getMessage());
		} catch (IncorrectTypeException ex) {
			this.getConnectionLog().logError("ElteTix", "NClusterConnection",
					"SetConnectedPropertyValues", ex.getMessage());
		}
		
		NClusterSettings.StatementSettings		stmtSettings = new NClusterSettings.StatementSettings();
		stmtSettings.connectionSettings_ = this.settings_;
		
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"SetConnectedPropertyValues", "ENTER MULE: getStatementContext");
		stmtSettings.muleStatementContext_ = Mule.getStatementContext(this.settings_.muleConnectionContext_);
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"SetConnectedPropertyValues", "EXIT MULE: getStatementContext");
		
		// Load the server type mappings
		PSDecoder.getTypeMappings(stmtSettings);
		
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
		"SetConnectedPropertyValues", "ENTER MULE: deleteStatementContext");
		try{
			Mule.deleteStatementContext(stmtSettings.muleStatementContext_);
		} catch(Exception e) {
			throw new MuleException(e);
		}
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"SetConnectedPropertyValues", "EXIT MULE: deleteStatementContext");

		this.setConnectionAttributes();
		
		this.setSupportedConversions();
	} //setConnectedPropertyValues

	private void setConnectionAttributes() throws ErrorException{
		NClusterSettings.StatementSettings		stmtSettings = new NClusterSettings.StatementSettings();
		stmtSettings.connectionSettings_ = this.settings_;
		Mule.MuleErrorInfo muleErrorInfo = null;
		
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"setConnectionAttributes", "ENTER MULE: getStatementContext");
		stmtSettings.muleStatementContext_ = Mule.getStatementContext(this.settings_.muleConnectionContext_);
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"setConnectionAttributes", "EXIT MULE: getStatementContext");
		Iterator<Map.Entry<String, String>> it = this.settings_.setAttributesMap_.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			String query = "SET SESSION " + pair.getKey() + "='" + pair.getValue() + "';";
			try{
				muleErrorInfo = Mule.executeDirect(stmtSettings.muleStatementContext_, query);
			} catch(Exception e) { 
				throw new MuleException(e);
			}
			if(Mule.isSuccess(muleErrorInfo)) {
						
				this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"setConnectionAttributes", "ENTER MULE: fetch");
				Mule.MuleFetchRet muleFetchRet = null;
				try{
					muleFetchRet = Mule.fetch(stmtSettings.muleStatementContext_, 
							stmtSettings.connectionSettings_.muleFetchCount_);
				} catch(Exception e) {
					throw new MuleException(e);
				}
				this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
					"setConnectionAttributes", "EXIT MULE: fetch");
				if(!Mule.isSuccess(muleFetchRet.errInfo_)) {
					this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
							"SetConnectionAttributes", "ENTER MULE: deleteStatementContext");
					try{
						Mule.deleteStatementContext(stmtSettings.muleStatementContext_);
					}catch(Exception e) {
						throw new MuleException(e);
					}
					this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
							"SetConnectionAttributes", "EXIT MULE: deleteStatementContext");
					
					throw new MuleException(muleFetchRet.errInfo_);
				}
			} else {
				this.getConnectionLog().logError("ElteTix", "NClusterConnection",
						"setConnectionAttributes", 
						"EXIT MULE: executeDirect. " + "Error executing query: " + query
						+ ". Error: " + muleErrorInfo.errorMsg_);
				this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
						"setConnectionAttributes", "ENTER MULE: deleteStatementContext");
				try {
					Mule.deleteStatementContext(stmtSettings.muleStatementContext_);
				} catch(Exception e) {
					throw new MuleException(e);
				}
				this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
						"SetConnectionAttributes", "EXIT MULE: deleteStatementContext");
				
				throw new MuleException(muleErrorInfo);
			}
		}
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
				"setConnectionAttributes", "ENTER MULE: deleteStatementContext");
		try {
			Mule.deleteStatementContext(stmtSettings.muleStatementContext_);
		} catch(Exception e) {
			throw new MuleException(e);
		}
		this.getConnectionLog().logDebug("ElteTix", "NClusterConnection",
			"setConnectionAttributes", "EXIT MULE: deleteStatementContext");
	}
	
	private void setSupportedConversions() throws ErrorException {
			
		try {
		if(this.settings_.supportedConversions_ != NClusterSettings.SQLSupportedConversions.AllOn && 
				this.settings_.supportedConversions_ != NClusterSettings.SQLSupportedConversions.AllOff) {
			
			if(this.settings_.supportedConversions_ == NClusterSettings.SQLSupportedConversions.NClusterConversions) {

			// Numeric bit: NUMERIC (0x2), or DECIMAL (0x4) when numericAsDecimal is set
			long numericBit = 2L;
			if(this.settings_.numericAsDecimal_)
				numericBit = 4L;

			this.setProperty(109, new Variant(Variant.TYPE_INT, (int) (0x5bd9L | numericBit)));
			this.setProperty(127, new Variant(Variant.TYPE_INT, 0x3dbd9L | numericBit));
			this.setProperty(119, new Variant(Variant.TYPE_INT, 0x3dbd9L | numericBit));
			this.setProperty(128, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(130, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(129, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(108, new Variant(Variant.TYPE_INT, 21256L));
			this.setProperty(107, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(126, new Variant(Variant.TYPE_INT, 2817L));
			this.setProperty(118, new Variant(Variant.TYPE_INT, 0));

			// These two masks are swapped when numericAsDecimal is set
			int value = (int) (0x43d9L | numericBit);
			int otherValue = 0;
			if(this.settings_.numericAsDecimal_) {
				otherValue = value;
				value = 0;
			}
			this.setProperty(120, new Variant(Variant.TYPE_INT, value));
			this.setProperty(112, new Variant(Variant.TYPE_INT, otherValue));

			this.setProperty(125, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(122, new Variant(Variant.TYPE_INT, 0x43d9L | numericBit));
			this.setProperty(115, new Variant(Variant.TYPE_INT, 0x53d9L | numericBit));
			this.setProperty(106, new Variant(Variant.TYPE_INT, 0x53d9L | numericBit));
			this.setProperty(121, new Variant(Variant.TYPE_INT, 0x43d9L | numericBit));
			this.setProperty(114, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(113, new Variant(Variant.TYPE_INT, 0x43d9L | numericBit));
			this.setProperty(111, new Variant(Variant.TYPE_INT, 164609L));
			this.setProperty(123, new Variant(Variant.TYPE_INT, 66305L));
			this.setProperty(124, new Variant(Variant.TYPE_INT, 230145L));
			this.setProperty(116, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(117, new Variant(Variant.TYPE_INT, 0));
			this.setProperty(110, new Variant(Variant.TYPE_INT, 0));

			} else if(this.settings_.supportedConversions_ == NClusterSettings.SQLSupportedConversions.SupportedTypesOnly) {
		
		// Build a mask of the conversion bits for the types the server supports
				int value = 0;
			
				Iterator<NClusterSettings.TypeInfo> it = this.settings_.typeMap_.values().iterator();
				while(it.hasNext()){
					NClusterSettings.TypeInfo type = it.next();
					switch(type.sqlType_) {
					case Types.BIT:
						value |= 0x01000L;
						break;
					case Types.TINYINT:
						value |= 0x02000L;
						break;
						
					case Types.BIGINT:
						value |= 0x04000L;
						break;
						
					case Types.LONGVARBINARY:
						value |= 0x40000L;
						break;
						
					case Types.VARBINARY:
						value |= 0x00800L;
						break;
						
					case Types.BINARY:
						value |= 0x00400L;
						break;
						
					case Types.LONGVARCHAR:
						value |= 0x00200L;
						break;
						
					case Types.CHAR:
						value |= 0x00001L;
						break;
						
					case Types.NUMERIC:
						value |= 0x00002L;
						break;
						
					case Types.DECIMAL:
						value |= 0x00004L;
						break;
						
					case Types.INTEGER:
						value |= 0x00008L;
						break;
						
					case Types.SMALLINT:
						value |= 0x010L;
						break;
						
					case Types.FLOAT:
						value |= 0x020L;
						break;
						
					case Types.REAL:
						value |= 0x040L;
						break;
						
					case Types.DOUBLE:
						value |= 0x080L;
						break;
						
					case Types.VARCHAR:
						value |= 0x100L;
						break;
						
					case Types.DATE:
						value |= 0x08000L;
						break;
						
					case Types.TIME:
						value |= 0x10000L;
						break;
						
					case Types.TIMESTAMP:
						value |= 0x20000L;
						break;
						
					default:
						break;
					}
				}
				
				maskDSIConversionAttribute(109, value);
				maskDSIConversionAttribute(127, value);
				maskDSIConversionAttribute(119, value);
				maskDSIConversionAttribute(128, value);
				maskDSIConversionAttribute(130, value);
				maskDSIConversionAttribute(129, value);
				maskDSIConversionAttribute(108, value);
				maskDSIConversionAttribute(107, value);
				maskDSIConversionAttribute(126, value);
				maskDSIConversionAttribute(118, value);
				maskDSIConversionAttribute(120, value);
				maskDSIConversionAttribute(112, value);
				maskDSIConversionAttribute(125, value);
				maskDSIConversionAttribute(122, value);
				maskDSIConversionAttribute(115, value);
				maskDSIConversionAttribute(106, value);
				maskDSIConversionAttribute(121, value);
				maskDSIConversionAttribute(114, value);
				maskDSIConversionAttribute(113, value);
				maskDSIConversionAttribute(111, value);
				maskDSIConversionAttribute(123, value);
				maskDSIConversionAttribute(124, value);
				maskDSIConversionAttribute(116, value);
				maskDSIConversionAttribute(117, value);
				maskDSIConversionAttribute(110, value);
			}
		} 
		else {
			int value = 0;
			if(this.settings_.supportedConversions_ == NClusterSettings.SQLSupportedConversions.AllOn)
				value = 0x1FFFFFF ; // first 25 bits on
			
			setProperty(109, new Variant(Variant.TYPE_INT, value));
			setProperty(127, new Variant(Variant.TYPE_INT, value));
			setProperty(119, new Variant(Variant.TYPE_INT, value));
			setProperty(128, new Variant(Variant.TYPE_INT, value));
			setProperty(130, new Variant(Variant.TYPE_INT, value));
			setProperty(129, new Variant(Variant.TYPE_INT, value));
			setProperty(108, new Variant(Variant.TYPE_INT, value));
			setProperty(107, new Variant(Variant.TYPE_INT, value));
			setProperty(126, new Variant(Variant.TYPE_INT, value));
			setProperty(118, new Variant(Variant.TYPE_INT, value));
			setProperty(120, new Variant(Variant.TYPE_INT, value));
			setProperty(112, new Variant(Variant.TYPE_INT, value));
			setProperty(125, new Variant(Variant.TYPE_INT, value));
			setProperty(122, new Variant(Variant.TYPE_INT, value));
			setProperty(115, new Variant(Variant.TYPE_INT, value));
			setProperty(106, new Variant(Variant.TYPE_INT, value));
			setProperty(121, new Variant(Variant.TYPE_INT, value));
			setProperty(114, new Variant(Variant.TYPE_INT, value));
			setProperty(113, new Variant(Variant.TYPE_INT, value));
			setProperty(111, new Variant(Variant.TYPE_INT, value));
			setProperty(123, new Variant(Variant.TYPE_INT, value));
			setProperty(124, new Variant(Variant.TYPE_INT, value));
			setProperty(116, new Variant(Variant.TYPE_INT, value));
			setProperty(117, new Variant(Variant.TYPE_INT, value));
			setProperty(110, new Variant(Variant.TYPE_INT, value));
			
		}
		} catch(Exception e) {
			throw new NClusterException(NClusterMessageKey.CONN_DEFAULT_PROP_ERR.name());
		}
	}

	private void maskDSIConversionAttribute(int id, int mask)
	throws Exception {
		Variant value = getProperty(id);
		Integer intValue = value.getInt() & mask;
		setProperty(id, new Variant(Variant.TYPE_INT, intValue));
	}
	
	// Connection Related Members
	private NClusterSettings.ConnectionSettings 		settings_ 	= null;
	private DSILogger				m_log = null;
	private static final String		LOG_PREFIX_NAME		= "NClusterJDBC_connection_";
	private static int s_connectionID = 0;
	private static int statementID = 0;
	private boolean muleConnectionAttrsNeedUpdate_ = false;		// is true when mule connection attributes need to be updated
	private HashSet<NClusterStatement> statements_ = null;
	private boolean isConnected_;


	NClusterConnection(final NClusterEnvironment parentEnv)
	throws ErrorException {
		super(parentEnv);
		LogUtilities.logFunctionEntrance(this.getConnectionLog(), parentEnv);
		s_connectionID++;
		this.settings_	= new NClusterSettings.ConnectionSettings();
		this.settings_.muleConnectionContext_	= Mule.getConnectionContext();
		
		this.settings_.logger_ = (DSILogger)this.getConnectionLog(); 
		
		this.statements_ = new HashSet<NClusterStatement>();
		this.isConnected_ = false;

		// Set the default connection properties we know now.
		this.setDefaultProperties();
	}
	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#disconnect()
	 */
	public void disconnect() throws ErrorException {
		LogUtilities.logFunctionEntrance(this.getConnectionLog());
		if(this.isConnected_) {
			LogUtilities.logDebug("ENTER MULE: disconnect", this.getConnectionLog());
			try{
				Mule.disconnect(this.settings_.muleConnectionContext_);
			}catch(IOException e) {
				throw new MuleException(e);
			}
			LogUtilities.logDebug("EXIT MULE: disconnect", this.getConnectionLog());
			this.isConnected_ = false;
		}
	}
	/* (non-Javadoc)
	 * @see com.simba.dsi.core.impl.DSIConnection#getConnectionLog()
	 */
	public ILogger getConnectionLog() {
		if (null == m_log)
		{
			m_log = new DSILogger(LOG_PREFIX_NAME + Integer.toString(s_connectionID));
			m_log.setLocale(this.getLocale());
		}

		return m_log;		
	}


	public synchronized void muleConnectionAttrsNeedUpdate() {
		this.muleConnectionAttrsNeedUpdate_ = true;
	}

	public synchronized void statementDeleted(NClusterStatement stmt)
	{
		statements_.remove(stmt);
	}

	@Override
	public String toNativeSQL(String sql) throws ErrorException {
        StringBuffer buf = new StringBuffer(sql.length());
        try {
			NativeSqlParser.parseSql(sql, 0 , buf, false, true);
		} catch (SQLException e) {
			throw new ErrorException(e.getMessage(), e);
		}
        return buf.toString();
   }

}
