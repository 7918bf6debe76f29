package com.eltetix.aster.mule;

import com.eltetix.aster.net.ProtocolMessage;
import com.eltetix.aster.net.Ref;
import com.eltetix.aster.net.Rpc;
import com.eltetix.aster.net.SyncConnection;
import com.eltetix.aster.net.SyncHttpClient;
import com.eltetix.aster.net.SyncRpcClient;
import com.eltetix.aster.net.SyncRpcClientOnHttp;
import com.eltetix.aster.queen.AuthMsgType;
import com.eltetix.aster.queen.ClientsAuthData;
import com.eltetix.aster.queen.ClientsAuthMsg;
import com.eltetix.aster.queen.ClientsAuthRet;
import com.eltetix.aster.queen.ClientsCatalogMsg;
import com.eltetix.aster.queen.ClientsColumnMsg;
import com.eltetix.aster.queen.ClientsConnectionAttrMsg;
import com.eltetix.aster.queen.ClientsConstraintMsg;
import com.eltetix.aster.queen.ClientsDataTypeMsg;
import com.eltetix.aster.queen.ClientsDescribeParams;
import com.eltetix.aster.queen.ClientsErrorInfo;
import com.eltetix.aster.queen.ClientsErrorState;
import com.eltetix.aster.queen.ClientsExecMsg;
import com.eltetix.aster.queen.ClientsFetchMsg;
import com.eltetix.aster.queen.ClientsFetchRet;
import com.eltetix.aster.queen.ClientsIndexMsg;
import com.eltetix.aster.queen.ClientsPlanMsg;
import com.eltetix.aster.queen.ClientsPrepareMsg;
import com.eltetix.aster.queen.ClientsProcedureColumnMsg;
import com.eltetix.aster.queen.ClientsProcedureMsg;
import com.eltetix.aster.queen.ClientsRelationMsg;
import com.eltetix.aster.queen.ClientsRpcService;
import com.eltetix.aster.queen.ClientsSchemaMsg;
import com.eltetix.aster.queen.ClientsSystemInfo;
import com.eltetix.aster.queen.ClientsVoidMsg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Provide mechanisms to communicate with an Aster Data Postgres Servers (SQUEEN) instance.
 * Operations are blocking (synchronous).  Only one command may
 * be outstanding at a time.
 * 
 * Users have to take care to manage read/write locks when accessing the
 * object. In particular, the MuleInterface methods are not thread-safe.
 */
public class MuleInterface {
    
    /**
     * Only the fetch path moves the state between IDLE and INTRANS. UNKNOWN means no connection,
     * or a connection that has been dropped.
     */
    public enum TransactionState {
        XACT_STATE_IDLE,
        XACT_STATE_INTRANS,
        XACT_STATE_UNKNOWN
    }
    
    public enum CopyMode {
        COPY_NONE,
        COPY_IN,
        COPY_OUT
    }
    
    public enum MuleCopyMsgType {
        COPY_DONE,
        COPY_FAIL
    }
    
    /**
     * This holds one fetch reply: fetchRet carries the error info and status, and rowData is the
     * raw row payload. rowData is null when the reply carried no payload or the result was built
     * locally from an error.
     */
    public static class FetchReturn {
        public FetchReturn(ClientsFetchRet fetchRet, ByteBuffer rowData)
        {
            fetchRet_ = fetchRet;
            rowData_ = rowData;
        }
        public FetchReturn()
        {
            this(null, null);
        }
        public FetchReturn(ClientsFetchRet fetchRet)
        {
            this(fetchRet, null);
        }

        public ClientsFetchRet fetchRet() { return fetchRet_; }
        public ByteBuffer rowData() { return rowData_; }

        private ClientsFetchRet fetchRet_;
        private ByteBuffer rowData_;
    }
    
        
    //
    // PUBLIC INTERFACE
    //
   
    // Release rev numbers for this Mule client
    public static int CLIENT_RELEASE_NUMBER_MAJOR    = 0;
    public static int CLIENT_RELEASE_NUMBER_MINOR    = 0;
    public static int CLIENT_RELEASE_NUMBER_SUBMINOR = 0;
    public static int CLIENT_REV_NUMBER              = 0;
    
    /**
     * Either argument may be null, and that side's string is left unchanged. The three numbers are
     * concatenated without separators; for example, major 5, minor 0 and subminor 3 give "
     * rev:503".
     */
    private void initReleaseRevStrings(ClientsAuthMsg authMsg, ClientsAuthRet authRet)
    {
	if(authMsg != null)
	{
	    muleClientReleaseRev_= " rev:"+authMsg.muleReleaseNumberMajor()+authMsg.muleReleaseNumberMinor()+authMsg.muleReleaseNumberSubMinor();
	}
	if(authRet != null)
	{
	    muleServerReleaseRev_= " rev:"+authRet.muleReleaseNumberMajor()+authRet.muleReleaseNumberMinor()+authRet.muleReleaseNumberSubMinor();
	} 
    }
    
    public String muleServerReleaseRev_="";
    public String muleClientReleaseRev_="";
    public String getServerReleaseRevision() {return muleServerReleaseRev_;}
    public String getClientReleaseRevision() {return muleClientReleaseRev_;}
    
    /* Feature bit map for client <-> server feature negotiation*/ 
    public FeatureBitVector muleClientFeatureBitVectorPtr_;
    
    /* Access to client <-> server feature negotiation exposed to SQUEEN */
    public FeatureBitVector.FeatureExists isFeatureSupportedByBothEndpoints(FeatureBitVector.FeatureSet enmFeature)
    {
        // muleClientFeatureBitVectorPtr_ stays null until an authentication round succeeds with a
        // compatible version. Calling this earlier throws NullPointerException.
        return muleClientFeatureBitVectorPtr_.isFeatureSupportedByBothEndpoints(enmFeature);
    }
    
    //auxiliary function to parse the client release and revision numbers
    private void parseClientReleaseRevNumbers()
    {
	// This overwrites the shared static release fields every time an instance is constructed.
	// "5.0.3" splits into major 5, minor 0 and subminor 3. A version string with fewer parts
	// leaves the missing fields at their previous values.
	String aRev = "30596";
	CLIENT_REV_NUMBER = Integer.parseInt(aRev);
	String aVersion = "5.0.3";
	String arVersion[] = aVersion.split("\\.");
	for(int i=0; i<arVersion.length; i++)	
	{
	    if(i==0)
		CLIENT_RELEASE_NUMBER_MAJOR = Integer.parseInt(arVersion[0]);
	    if(i==1)
		CLIENT_RELEASE_NUMBER_MINOR = Integer.parseInt(arVersion[1]);
	    if( i==2)
	        CLIENT_RELEASE_NUMBER_SUBMINOR =Integer.parseInt(arVersion[2]);
	}
    }
    
    //function to populate all the Client Rev numbers while authMsg creation
    private void initAuthMsg(ClientsAuthMsg authMsg)
    {
	// The release numbers come from the static fields filled in by the constructor. The
	// FeatureBitVector is created without a peer vector, because at this point it only writes the
	// client's own features into the request.
	authMsg.muleReleaseNumberMajorIs(CLIENT_RELEASE_NUMBER_MAJOR);
	authMsg.muleReleaseNumberMinorIs(CLIENT_RELEASE_NUMBER_MINOR);
	authMsg.muleReleaseNumberSubMinorIs(CLIENT_RELEASE_NUMBER_SUBMINOR);
	authMsg.muleReleaseRevNumberIs(CLIENT_REV_NUMBER);
	
	//Add client's own feature bit vector to the authMsg prior to initiating auth request from client
	FeatureBitVector bitVector = new FeatureBitVector(null);
	bitVector.pushLocalFeature(authMsg.muleFeatureVectorMutable());
    }

    /**
     * Construct a mule interface to an Aster Data Postgres Servers (SQUEEN) instance (without
     * SSL).
     *  
     * This does not try to make the connection until authenticate() is
     * first called.
     * 
     * @param server Server name or ip address to connect to
     * @param port Port number to connect to
     */
    public MuleInterface(String server, int port) {
        this(server, port, null, null);
    }
    
    /**
     * Construct a mule interface to an Aster Data Postgres Servers (SQUEEN) instance.
     *  
     * @param server Server name or ip address to connect to
     * @param port Port number to connect to
     * @param sslContext SSL context to use, or null for no SSL
     * @param ssoContext SSO context to use when authenticating, or null
     */
    public MuleInterface(String server, int port, SslClientContext sslContext, SsoClientContext ssoContext)
    {
        server_ = server;
        serverPort_ = port;
        sslContext_ = sslContext;
        ssoContext_ = ssoContext;
	// Get the client release and revision info
	parseClientReleaseRevNumbers();
    }

    /**
     * Close the interface and free up any underlying resource. */
    public void close() throws IOException {
        // Each client and the socket are nulled after closing, so calling close() a second time
        // does nothing and isConnected() reports false.
        if (httpClient_ != null) {
            httpClient_.close();
            httpClient_ = null;
        }
        if (rpcClient_ != null) {
            rpcClient_.close();
            rpcClient_ = null;
        }
        sock_ = null;
    }
    
    /**
     * Check for error.
     *
     * @param errInfo Error info object to check. 
     * @return True if error exists in the ErrorInfo object, false otherwise
     */
    public static boolean isError(ClientsErrorInfo errInfo)
    {
        // A null errInfo, a missing errState, or an empty SQL state code all count as success.
        // That is why the empty error info from newErrorInfo() is used as the success result
        // throughout.
        return ((errInfo != null) &&
		errInfo.errStateExists() &&
                errInfo.errState().sqlStateCode().length() > 0);
    }
    
    /**
     * Connect to squeen, and authenticate with the given credentials.
     *
     * @param dbName Name of the database
     * @param userName The username
     * @param passwd The password
     * @return the error info from the authentication process 
     *      (may be an empty error info)
     */
    public ClientsErrorInfo authenticate(String dbName,
                                         String userName,
                                         String passwd) 
        throws Exception 
    {
        ClientsErrorInfo errInfo = null; 
        // A connection and login happen only when no connection exists. On an already connected
        // interface this returns an empty error info without re-authenticating, and the
        // credentials are ignored. A failed login closes the connection, so a later call connects
        // and logs in again.
        if (isConnected() == false)
        {
            errInfo = connectToDataSource();
            // A failed connect is returned before any authentication is attempted.
            // connectToDataSource() has already nulled the socket in that case.
            if (errInfo.errStateExists() &&
                errInfo.errState().sqlStateCode().length() > 0)
            {
                return errInfo;
            }
          
            // SSO is attempted only when the lowercased OS name contains "win" or "nux" and an SSO
            // context was supplied. In all other cases the user name and password are used.
            if (((os_.indexOf("win") >= 0) || (os_.indexOf("nux") >= 0)) &&
                (ssoContext_ != null))
            {
                // we're on windows and /or linux should be doing an SSO exchange.
                errInfo = authenticateSso(dbName);
            }
            else
            {
                // Either we're on mac/other or not doing SSO. Go ahead authenticating by way of
                // username and password.
                errInfo = authenticatePasswd(dbName, userName, passwd);
            }
            if (isError(errInfo))
            {
                close();
            }
            return errInfo;
        }
	return newErrorInfo();    
    }

    /**
     * Prepare a plan on the server.
     *
     * @param planName The name of the plan.
     * @param statement The statement to be prepared.
     * @return The error info containing the details of preparing the statement.
     */
    public ClientsErrorInfo prepare(String planName, String statement)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }

        terminateResultFetcherIfActive();
            
        Rpc<ClientsPrepareMsg, ClientsErrorInfo> prepareRpc =
            clientStub_.prepareAllocateRpc();
        ClientsPrepareMsg prepareMsg = new ClientsPrepareMsg();
        prepareMsg.statementIs(statement);
        prepareMsg.planNameIs(planName);
        prepareRpc.requestIs(prepareMsg);

        clientStub_.prepare(prepareRpc);
        switch (prepareRpc.responseStatus())
        {
            case Ok:
                // Remember the copy mode of this plan.
                copyStatements_.put(planName, isCopyStatement(statement));
            // Ok falls through here after recording the copy mode, so the server response is
            // returned in both cases. The copy mode is remembered only when the prepare succeeded.
            // Preparing the same plan name again overwrites the earlier mode.
            case AppError:
                return prepareRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(prepareRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }

    /**
     * Describe a statement or plan on the server.
     *
     * @param statement The plan name or statement.
     * @param isPlan True when describing a plan, false when describing purely
     *     with a statement.
     * @return The FetchReturn, but note that really only the .fetchRet() is valuable
     *     and in particular its .responseSchema().  The error info containing the 
     *     details of preparing the statement is part of the fetchRet.
     *
     */
    public FetchReturn describe(String statement, boolean isPlan)
        throws Exception
    {
        if (!isConnected())
        {
            return newFetchRetFromError(newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING));
        }

        terminateResultFetcherIfActive();

        Rpc<ClientsExecMsg, ClientsErrorInfo> execRpc =
            clientStub_.executeAllocateRpc();
        ClientsExecMsg execMsg = new ClientsExecMsg();
        execMsg.statementIs(statement);
        // Without the PlanName type, the text is described as a raw statement. MetadataOnly asks
        // the server for the result shape without running the statement, and the following fetch
        // returns that shape in the fetchRet.
        if (isPlan)
        {
            execMsg.typeIs(ClientsExecMsg.StatementType.PlanName);
        }
        execMsg.execModeIs(ClientsExecMsg.ExecutionMode.MetadataOnly);
        execRpc.requestIs(execMsg);
        
        clientStub_.execute(execRpc);
        switch (execRpc.responseStatus())
        {
            case Ok:
                // The 1 is completely irrelevant here, as this will return whether or
                // not it fetches any rows.
                return this.fetch(1);
            case AppError:
                return newFetchRetFromError(execRpc.response());
            case TransportError:
            case Timeout:
                return newFetchRetFromError(newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING));
            default:
                return newFetchRetFromError(newErrorInfo(execRpc.responseErrorReason(), INTERNAL_ERROR_STRING));
        }
    }
    
    
    /**
     * Execute a statement on the server.
     *
     * The statement may be preceded with EXPLAIN to ask the server how it would
     * execute a statement.
     *
     * @param statement The statement to be executed, or the plan name when
     *      params are given.
     * @param params is the optional plan parameters
     * @return The error info containing the details of executing the statement.
     */
    public ClientsErrorInfo execute(String statement, Vector<String> params)
        throws Exception
    {
        CopyMode isCopy = CopyMode.COPY_NONE;
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsExecMsg, ClientsErrorInfo> execRpc =
            clientStub_.executeAllocateRpc();
        ClientsExecMsg execMsg = new ClientsExecMsg();
        execMsg.statementIs(statement);
        if (params != null)
        {
            execMsg.typeIs(ClientsExecMsg.StatementType.PlanName);
            for (int i = 0; i < params.size(); ++i)
            {
                execMsg.paramsMutable().add(params.elementAt(i));
            }
        }
        else
        {
            // Only raw statements are classified by their text. With params the statement is a
            // plan name, so its text says nothing about COPY.
            isCopy = isCopyStatement(statement);
        }
        execRpc.requestIs(execMsg);
        
        clientStub_.execute(execRpc);
        switch (execRpc.responseStatus())
        {
            case Ok:
                // A plan executed by name arrives with isCopy still COPY_NONE, because the text
                // check was skipped. The mode recorded by prepare() under that plan name is used
                // instead. A raw statement whose text equals a prepared plan name picks up that
                // plan's mode too.
                if (isCopy == CopyMode.COPY_NONE)
                {
                    CopyMode cpymd = copyStatements_.get(statement);
                    if (cpymd != null)
                        isCopy = cpymd;
                }
                // The COPY handshake is read right after a successful execute and before anything
                // else uses the connection. Its exceptions are turned into error infos:
                // IOException becomes a transport error and anything else an internal error.
                // Neither escapes to the caller.
                try
                {
                    switch (isCopy)
                    {
                        case COPY_IN:
                            muleLogger_.debug("Recv COPY IN");
                            if (!copyMsgUtil_.recvCopyInResponse())
                            {
                                return newErrorInfo("Error in COPY statement", INTERNAL_ERROR_STRING);
                            }
                            break;
                        case COPY_OUT:
                            muleLogger_.debug("Recv COPY OUT");
                            if (!copyMsgUtil_.recvCopyOutResponse())
                            {
                                return newErrorInfo("Error in COPY statement", INTERNAL_ERROR_STRING);
                            }
                            break;
                        default:
                            break;
                    }
                }
                catch (java.io.IOException ioe)
                {
                    return newErrorInfo(ioe.getMessage(), TRANSPORT_ERROR_STRING);
                }
                catch (Exception jex)
                {
                    return newErrorInfo(jex.getMessage(), INTERNAL_ERROR_STRING);
                }
            // Ok deliberately falls through to here once any COPY handshake has succeeded, so the
            // server's own response is returned on both success and application error. A failed
            // handshake returns earlier with its own error info.
            case AppError:
                return execRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(execRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    /**
     * Fetch rows of data from the server.
     *
     * @param numrows The number of rows to fetch
     * @return a FetchReturn object
     */
    public FetchReturn fetch(int numrows) throws Exception
    {
        // fetch() must not be mixed with an active threadedFetch(). This is checked only when
        // assertions are enabled; otherwise the synchronous fetch runs while the fetcher still
        // exists.
        assert resultFetcher_ == null : "Fetch operation outstanding";
        return fetchImpl(numrows);
    }

    // Higher performance version of fetch() appropriate when retrieving large
    // amounts of data. Internally uses a thread to decouple receiving data from
    // consuming it.
    public FetchReturn threadedFetch(int numrows) throws Exception
    {
        // A fetcher is started only on a call that asks for at least kThreadedFetchMinimumRows
        // (1000) rows while none is running. Once it is running, numrows on later calls is ignored
        // until the fetcher is terminated.
        if (numrows != 0 &&
            numrows >= kThreadedFetchMinimumRows &&
            resultFetcher_ == null)
        {
            resultFetcher_ = new ResultFetcher(this, numrows);
            resultFetcher_.start();
        }

        if (resultFetcher_ != null)
        {
            FetchReturn ret = resultFetcher_.nextResult();
            // A fetcher whose fetch failed or was interrupted ends without a result.
            if (ret == null)
            {
                ret = newFetchRetFromError(newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING));
            }
            ClientsFetchRet fetchRet = ret.fetchRet();
            // The fetcher is stopped on a null result, end of data, or an error. The result that
            // triggered the stop is still returned to the caller. The next call then falls back to
            // fetchImpl unless it again asks for 1000 or more rows.
            if ((fetchRet == null) ||
                fetchRet.endOfData() ||
                (fetchRet.errInfoExists() && MuleInterface.isError(fetchRet.errInfo()) ))
            {
                terminateResultFetcherIfActive();
            }
            return ret;
        }
        else
        {
            return fetchImpl(numrows);
        }
    }
            
    /**
     * List all the datatypes server supports.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo dataTypes()
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsDataTypeMsg, ClientsErrorInfo> dtypesRpc =
            clientStub_.dataTypesAllocateRpc();
        ClientsDataTypeMsg dtypesMsg = new ClientsDataTypeMsg();
        dtypesRpc.requestIs(dtypesMsg);
        
        clientStub_.dataTypes(dtypesRpc);
        switch (dtypesRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return dtypesRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(dtypesRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    /**
     * List all the table types server supports.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo tableTypes()
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsVoidMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.relationTypesAllocateRpc();
        ClientsVoidMsg metadataMsg = new ClientsVoidMsg();
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.relationTypes(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }

    /**
     * List all the schemas server supports.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo schemas()
        throws Exception
    {
        return schemas("", "");
    }
    
    /**
     * List all the schema for a catalog server supports.
     *
     * @param catalogName Name of the catalog (we assume, for now, that the user
     *   has full knowledge of the database.)
     * @param schemaName Name of a specific schema to list, if specific.
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo schemas(String catalogName, String schemaName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsSchemaMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.schemasAllocateRpc();
        ClientsSchemaMsg metadataMsg = new ClientsSchemaMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.schemas(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    /**
     * List all the catalogs server supports.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo catalogs()
        throws Exception
    {
        return catalogs("");
    }
    
    /**
     * List all the catalogs server supports.
     *
     * @param catalogName Name of the catalog (we assume, for now, that the user
     *   has full knowledge of the database.)
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo catalogs(String catalogName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();

        Rpc<ClientsCatalogMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.catalogsAllocateRpc();
        ClientsCatalogMsg metadataMsg = new ClientsCatalogMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.catalogs(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    /**
     * List all the relations server supports.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo relations()
        throws Exception
    {
        return relations("", "", "", null);
    }
    
    /**
     * List relations matching a certain regex.
     *
     * @param catalogName Name of the catalog (we assume, for now, that the user
     *   has full knowledge of the database.)
     * @param schemaName Name of a specific schema to list, if specific.
     * @param relationName Name of a specific relation to list, if specific.
     * @param types Type of relation to list, if not unspecified.
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo relations(String catalogName,
                                      String schemaName,
                                      String relationName,
                                      Vector<ClientsRelationMsg.RelationType> types)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsRelationMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.relationsAllocateRpc();
        ClientsRelationMsg metadataMsg = new ClientsRelationMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        if (types != null)
        {
            for (int i = 0; i < types.size(); ++i)
            {
                metadataMsg.typesMutable().add(types.elementAt(i));
            }
        }
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.relations(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    /**
     * List all the columns in the database.
     *
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo columns()
        throws Exception
    {
        return columns("", "", "", "");
    }
    
    /**
     * List columns matching a certain regex.
     *
     * @param catalogName Name of the catalog (we assume, for now, that the user
     *   has full knowledge of the database.)
     * @param schemaName Name of a specific schema to list, if specific.
     * @param relationName Name of a specific relation to list, if specific.
     * @param columnName Name of a specific column to list, if specific.
     * @return An error info with information of the data types.  If the error info
     *  fails, it is most likely that the fields in the data sets are not what
     *  was expected -- the fetch routines didn't throw an exception, but as
     *  far as they can tell, they returned a data set that has a bad format.
     */
    public ClientsErrorInfo columns(String catalogName,
                                    String schemaName,
                                    String relationName,
                                    String columnName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsColumnMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.columnsAllocateRpc();
        ClientsColumnMsg metadataMsg = new ClientsColumnMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        metadataMsg.columnNameIs(columnName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.columns(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo primaryKeys()
        throws Exception
    {
        return primaryKeys("", "", "", "");
    }
    
    public ClientsErrorInfo primaryKeys(String catalogName,
                                        String schemaName,
                                        String relationName,
                                        String pkName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsConstraintMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.constraintsAllocateRpc();
        ClientsConstraintMsg metadataMsg = new ClientsConstraintMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        metadataMsg.constraintNameIs(pkName);
        metadataMsg.constraintTypesMutable().add(
                ClientsConstraintMsg.ConstraintType.PRIMARY_KEYS);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.constraints(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo indexes()
        throws Exception
    {
        return indexes("", "", "");
    }
    
    public ClientsErrorInfo indexes(String catalogName,
                                    String schemaName,
                                    String relationName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsIndexMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.indexesAllocateRpc();
        ClientsIndexMsg metadataMsg = new ClientsIndexMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.indexes(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo relationPrivileges()
        throws Exception
    {
        return relationPrivileges("", "", "");
    }
    
    public ClientsErrorInfo relationPrivileges(String catalogName,
                                               String schemaName,
                                               String relationName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsRelationMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.relationPrivilegesAllocateRpc();
        ClientsRelationMsg metadataMsg = new ClientsRelationMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.relationPrivileges(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo columnPrivileges()
        throws Exception
    {
        return columnPrivileges("", "", "", "");
    }  
    
    public ClientsErrorInfo columnPrivileges(String catalogName,
                                             String schemaName,
                                             String relationName,
                                             String colName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsColumnMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.columnPrivilegesAllocateRpc();
        ClientsColumnMsg metadataMsg = new ClientsColumnMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.relationNameIs(relationName);
        metadataMsg.columnNameIs(colName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.columnPrivileges(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }  
    
    public ClientsErrorInfo procedures()
        throws Exception
    {
        return procedures("", "", "");
    }
    
    public ClientsErrorInfo procedures(String catalogName,
                                       String schemaName,
                                       String procedureName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsProcedureMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.proceduresAllocateRpc();
        ClientsProcedureMsg metadataMsg = new ClientsProcedureMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.procedureNameIs(procedureName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.procedures(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo procedureColumns()
        throws Exception
    {
        return procedureColumns("", "", "", "");
    }
    
    public ClientsErrorInfo procedureColumns(String catalogName,
                                             String schemaName,
                                             String procedureName,
                                             String procedureColumnName)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsProcedureColumnMsg, ClientsErrorInfo> metadataRpc =
            clientStub_.procedureColumnsAllocateRpc();
        ClientsProcedureColumnMsg metadataMsg = new ClientsProcedureColumnMsg();
        metadataMsg.catalogNameIs(catalogName);
        metadataMsg.schemaNameIs(schemaName);
        metadataMsg.procedureNameIs(procedureName);
        metadataMsg.procedureColumnIs(procedureColumnName);
        metadataRpc.requestIs(metadataMsg);
        
        clientStub_.procedureColumns(metadataRpc);
        switch (metadataRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return metadataRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(metadataRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public ClientsErrorInfo connectionAttributes(ClientsConnectionAttrMsg connAttrs)
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsConnectionAttrMsg, ClientsErrorInfo> connAttrRpc =
            clientStub_.connectionAttrsAllocateRpc();
        connAttrRpc.requestIs(connAttrs);
        clientStub_.connectionAttrs(connAttrRpc);
        switch(connAttrRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return connAttrRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(connAttrRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        } 
    }

    // --- COPY functions ---

    public void sendDataStrm(java.nio.ByteBuffer data) throws java.io.IOException
    {
        copyMsgUtil_.sendCopyInData(data);
    }

    public void sendEndDataStrm(boolean isSuccessful)
        throws java.io.IOException, MuleCopyException
    {
        copyMsgUtil_.sendCopyInEndOfData(isSuccessful);
    }
    
    public java.nio.ByteBuffer recvDataStrm(Ref<Integer> ret)
        throws java.io.IOException, MuleCopyException
    {
        return copyMsgUtil_.getCopyOutData(ret);
    }

    // Checks to see if a statement is a copy in/out statement.
    public CopyMode isCopyStatement(String statement)
    {
        // A null statement throws here. Trimming lets leading whitespace or a trailing newline
        // still match the "^copy\s" and "^\(\s*copy\s" forms. The keyword must be followed by
        // whitespace, so "copyx ..." is not a copy.
        statement = statement.trim();
        Pattern copyInRegex = Pattern.compile(
            "^copy\\s.*stdin.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Pattern copyInBracRegex = Pattern.compile(
            "^\\(\\s*copy\\s.*stdin.*",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Pattern installRegex = Pattern.compile(
                "^install\\s.*file\\s.*",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Pattern installBracRegex = Pattern.compile(
                "^\\(\\s*install\\s.*file\\s.*",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        // Every pattern goes through matches(), so it has to cover the whole trimmed string.
        // With DOTALL, "." crosses line breaks, so a statement that spans several lines matches
        // too. The stdin/install checks run before the
        // stdout check, so a statement that mentions both stdin and stdout counts as COPY_IN. For
        // example, "COPY t FROM STDIN" gives COPY_IN, "( copy t to stdout)" gives COPY_OUT, and
        // "copy t from 'f'" gives COPY_NONE.
        if(copyInRegex.matcher(statement).matches() ||
           copyInBracRegex.matcher(statement).matches() ||
           installRegex.matcher(statement).matches() ||
           installBracRegex.matcher(statement).matches())
        {
            return CopyMode.COPY_IN;
        }
        else
        {
            Pattern copyOutRegex = Pattern.compile(
                "^copy\\s.*stdout.*",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Pattern copyOutBracRegex = Pattern.compile(
                "^\\(\\s*copy\\s.*stdout.*",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            if(copyOutRegex.matcher(statement).matches() ||
               copyOutBracRegex.matcher(statement).matches())
            {
                return CopyMode.COPY_OUT;
            }
        }
        return CopyMode.COPY_NONE;
    }

    // If this is a prepared statement, get the parameters for this statement.
    public ClientsDescribeParams describeParams(String planName) throws Exception
    {
        if (!isConnected())
        {
            return newDescribeParamsFromError(
                newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING));
        }
        terminateResultFetcherIfActive();
        Rpc<ClientsPlanMsg, ClientsDescribeParams> paramsRpc =
            clientStub_.describeParametersAllocateRpc();
        ClientsPlanMsg planMsg = new ClientsPlanMsg();
        planMsg.planNameIs(planName);
        paramsRpc.requestIs(planMsg);
        clientStub_.describeParameters(paramsRpc);
        switch (paramsRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return paramsRpc.response();
            case TransportError:
            case Timeout:
                return newDescribeParamsFromError(
                    newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING));
            default:
                return newDescribeParamsFromError(
                    newErrorInfo(paramsRpc.responseErrorReason(), INTERNAL_ERROR_STRING));
        }
    }
    
    public ClientsSystemInfo systemInfo() throws Exception
    {
        if (!isConnected())
        {
            return newSystemInfoFromError(
                newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING));
        }
        terminateResultFetcherIfActive();
        ClientsVoidMsg msg = new ClientsVoidMsg();
        Rpc<ClientsVoidMsg, ClientsSystemInfo> sysRpc =
            clientStub_.systemInfoAllocateRpc();
        sysRpc.requestIs(msg);
        clientStub_.systemInfo(sysRpc);
        switch (sysRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return sysRpc.response();
            case TransportError:
            case Timeout:
                return newSystemInfoFromError(
                    newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING));
            default:
                return newSystemInfoFromError(
                    newErrorInfo(sysRpc.responseErrorReason(), INTERNAL_ERROR_STRING));
        }
    }
    
    /**
     * This stops any background fetcher and then asks the server to discard the rows still pending
     * from the last execute.
     */
    public ClientsErrorInfo discardFetchResults()
        throws Exception
    {
        if (!isConnected())
        {
            return newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING);
        }
            
        terminateResultFetcherIfActive();
        
        Rpc<ClientsVoidMsg, ClientsErrorInfo> discardRpc =
            clientStub_.discardFetchResultsAllocateRpc();
        ClientsVoidMsg discardRpcMsg = new ClientsVoidMsg();
        discardRpc.requestIs(discardRpcMsg);
        
        clientStub_.discardFetchResults(discardRpc);
        switch (discardRpc.responseStatus())
        {
            case Ok:
            case AppError:
                return discardRpc.response();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(discardRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }
    }
    
    public void disconnect() throws IOException, InterruptedException
    {
        // The fetcher is stopped before the clients are closed, and the transaction state becomes
        // UNKNOWN only after both steps.
        terminateResultFetcherIfActive();
        this.close();
        transactionState_ = TransactionState.XACT_STATE_UNKNOWN;
    }
     
    public boolean isConnected()
    {
        // This has a side effect: when there is no socket, the transaction state is reset to
        // UNKNOWN. Callers that only query the connection can still change transactionState().
        if (sock_ == null)
        {
            transactionState_ = TransactionState.XACT_STATE_UNKNOWN;
            return false;
        }
        return sock_.isConnected() && !sock_.isClosed();
    }
    
    public TransactionState transactionState()
    {
        return transactionState_;
    }
    
    public void kickMuleFromBlockingOp()
    {
        // Interrupting the blocking operation is skipped on Windows.
        if (os_.indexOf("win") < 0) {
            // This dereferences rpcClient_, so it is valid only between connectToDataSource() and
            // close(). On Windows nothing is interrupted and the blocking call runs to completion.
            rpcClient_.retryOnInterruptIs(false);
            if (resultFetcher_ != null) {
                resultFetcher_.interruptThread();
            }
        }
    }
   
    //
    // INTERNAL METHODS
    //
    
    private ClientsErrorInfo connectToDataSource()
        throws IOException,
               ProtocolMessage.InvalidInput {
        sock_ = new Socket();
        try {
            sock_.connect(new InetSocketAddress(server_, serverPort_));
        } catch (IOException e) {
            // The socket is closed and nulled on failure so that isConnected() returns false, and
            // a later authenticate() retries with a fresh socket.
            sock_.close();
            sock_ = null;
            muleLogger_.info("Connect error: "+e.getMessage()); 
            return newErrorInfo("Failed to connect to " + server_+
			    ". Please check the host address.",
			    TRANSPORT_ERROR_STRING);
        }
        try {
            // A single 'Z' byte is written on the raw socket before any HTTP or SSL layer is built
            // on it. It is therefore the first thing the server receives, and it is always
            // unencrypted. If the write fails, the socket is closed and nulled so isConnected()
            // reports false.
            sock_.getOutputStream().write('Z');
        } catch (IOException e) {
            sock_.close();
            sock_ = null;
            return newErrorInfo("Transport Error: Failed to connect  to the server", 
                                TRANSPORT_ERROR_STRING);
        }
        // When SSL is used, writes are always encrypted, while encrypted reads follow the
        // context's setting. Without an SSL context, globals stays null.
        SyncHttpClient.SslGlobals globals = null;
        if (sslContext_ != null)
        {
            globals = new SyncHttpClient.SslGlobals();
            globals.encryptedReads_ = sslContext_.sslEncryptReads();
            globals.encryptWrites_ = true;
        }
        httpClient_ = new SyncHttpClient(sock_, globals);
        
        // The HTTP client and the COPY helper share the one socket. COPY data therefore travels
        // over the same stream as the RPCs and must not be interleaved with them.
        SyncConnection syncConn = new SyncConnection(sock_);        
        copyMsgUtil_ = new CopyMsgUtil(syncConn, httpClient_.sslContext(), sslContext_);
        
        rpcClient_ = new SyncRpcClientOnHttp(httpClient_);
        clientStub_ = ClientsRpcService.clientStub(rpcClient_);
        // The state becomes IDLE only after every client object has been built, so a failure above
        // leaves it unchanged.
        transactionState_ = TransactionState.XACT_STATE_IDLE;
        return newErrorInfo();
    }
    
    /**
     * This is the first authentication round, as in authenticatePasswd, with the user name taken
     * from the SSO login rather than from the caller. It requires ssoContext_ to be non-null;
     * authenticate() checks that before calling here.
     */
    private ClientsErrorInfo authenticateSso(String dbName)
        throws Exception
    {   
        // SSO version of authenticate, this case involves negotiating SSO credentials
        ssoContext_.login();
        String userName = ssoContext_.getUserName();       
        
        ClientsAuthMsg authMsg= new ClientsAuthMsg();
        ClientsAuthData authData = new ClientsAuthData();
        
	initAuthMsg(authMsg);
        muleLogger_.info("Authenticating using passwd for user " + 
                         userName
                         + " for database " + 
                         dbName);
        authData.userInfoMutable().userNameIs(userName);
	authData.userInfoMutable().dbNameIs(dbName);
        authMsg.authDataMutable().userInfoMutable().userNameIs(userName);
        authMsg.authDataMutable().userInfoMutable().dbNameIs(dbName);
         
        Rpc<ClientsAuthMsg, ClientsAuthRet> authRpc = clientStub_.authenticateAllocateRpc();
        authRpc.requestIs(authMsg);
        
        clientStub_.authenticate(authRpc);
        switch (authRpc.responseStatus())
        {
            case Ok:
                ClientsAuthRet authRet = authRpc.response();
                // The protocol version is set on authMsg only after the first round trip and
                // before validation, because validateProtocolVersion reads the client major and
                // minor from authMsg. Moving or dropping this line changes what gets compared.
                authMsg.muleProtocolVersionIs(MULE_PROTOCOL_VERSION);
                if (!validateProtocolVersion(authMsg, authRet))
                {
                    return newErrorInfo(VERSION_MISMATCH_ERROR_STRING, 
                                        TRANSPORT_ERROR_STRING);
                }
                // Initialize the Client -> Server feature set here.
                muleClientFeatureBitVectorPtr_ = new FeatureBitVector(authRet.muleFeatureVectorMutable());
		initReleaseRevStrings(authMsg,authRet);
		
                // Only CRED_GSS continues with SSO. Any other expected type ends with an error
                // naming the user and database. A non-null result from buildSecurityContext is
                // cast to ClientsErrorInfo and returned as is. A null result is reported as an
                // internal error.
                if (authRet.expectedAuthType() == AuthMsgType.CRED_GSS) {
                    Object result = ssoContext_.buildSecurityContext(clientStub_);
		    if (result != null)
		    {
			return (ClientsErrorInfo)result;
		    }
		    else
		    {
		        return newErrorInfo("Error in authenticateSso",INTERNAL_ERROR_STRING);
		    }
                } else {
                    StringBuilder errStr = new StringBuilder();
                    errStr.append("Server does not support single sign on authentication:" );                               
                    errStr.append("Username: ");                               
                    errStr.append(userName);           
                    errStr.append("Database: " + dbName);                    
                    muleLogger_.error(errStr.toString());
                    return newErrorInfo(errStr.toString(), TRANSPORT_ERROR_STRING);
                }
            case AppError:
                return authRpc.response().errInfo();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(authRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        }         
    }
    
    private ClientsErrorInfo authenticatePasswd(String dbName, String userName, String passwd)
        throws Exception
    {
        ClientsAuthMsg authMsg= new ClientsAuthMsg();
        ClientsAuthData authData = new ClientsAuthData();

        initAuthMsg(authMsg);
        muleLogger_.info("Authenticating using passwd for user " + 
                         userName
                         + " for database " + 
                         dbName);
        authData.userInfoMutable().userNameIs(userName);
	authData.userInfoMutable().dbNameIs(dbName);
        authMsg.authDataMutable().userInfoMutable().userNameIs(userName);
        authMsg.authDataMutable().userInfoMutable().dbNameIs(dbName);
         
        Rpc<ClientsAuthMsg, ClientsAuthRet> authRpc = clientStub_.authenticateAllocateRpc();
        authRpc.requestIs(authMsg);
        
        clientStub_.authenticate(authRpc);
        switch (authRpc.responseStatus())
        {
            case Ok:
                ClientsAuthRet authRet = authRpc.response();
                // This must run before validateProtocolVersion, which reads the client version
                // from authMsg. The request has already been sent at this point.
                authMsg.muleProtocolVersionIs(MULE_PROTOCOL_VERSION);
                if (!validateProtocolVersion(authMsg, authRet))
                {
                    return newErrorInfo(VERSION_MISMATCH_ERROR_STRING, TRANSPORT_ERROR_STRING);
                }
		
		// Initialize the Client -> Server feature set here.
                muleClientFeatureBitVectorPtr_ = new FeatureBitVector(authRet.muleFeatureVectorMutable());
		
		initReleaseRevStrings(authMsg,authRet);
		
                // The feature vector and revision strings are recorded as soon as the version
                // check passes, even if the server then rejects password authentication.
                if (authRet.expectedAuthType() == AuthMsgType.CRED_PASSWD)
                {
                    // Return type from server is password, give the server our password
                    authMsg= new ClientsAuthMsg();
                    // The second round is a new message that carries only the password and the
                    // CRED_PASSWD type. User and database were sent in the first round. Its
                    // errInfo is returned for both Ok and AppError, so an empty errInfo means the
                    // login was accepted.
                    authMsg.authDataMutable().auxAuthInfoIs(passwd);
                    authMsg.authMsgTypeIs(AuthMsgType.CRED_PASSWD);
                              
                    authRpc = clientStub_.authenticateAllocateRpc();
                    authRpc.requestIs(authMsg);
            
                    clientStub_.authenticate(authRpc);
                    switch (authRpc.responseStatus())
                    {
                        case Ok:
                        case AppError:
                            return authRpc.response().errInfo();
                        case TransportError:
                        case Timeout:
                            return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
                        default:
                            return newErrorInfo(authRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
                    }
                }
                else
                {
                    StringBuilder errStr = new StringBuilder();
                    errStr.append("Server does not support password based " 
                                   + "authentication:");                               
                    errStr.append(" Username: " + userName);           
                    errStr.append(" Database: " + dbName);                    
                    muleLogger_.error(errStr.toString());
                    return newErrorInfo(errStr.toString(), TRANSPORT_ERROR_STRING);
                }
            case AppError:
                return authRpc.response().errInfo();
            case TransportError:
            case Timeout:
                return newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING);
            default:
                return newErrorInfo(authRpc.responseErrorReason(), INTERNAL_ERROR_STRING);
        } 
    }
    
    /**
     * This is the synchronous fetch used directly and by the result fetcher. It does not stop an
     * active fetcher itself; the public fetch() and threadedFetch() are responsible for that.
     */
    protected FetchReturn fetchImpl(int numrows) throws Exception
    {
        if (!isConnected())
        {
            return newFetchRetFromError(newErrorInfo("Transport disconnected", TRANSPORT_ERROR_STRING));
        }

        ClientsFetchMsg fetchMsg = new ClientsFetchMsg();
        fetchMsg.rowsIs(numrows);

        Rpc<ClientsFetchMsg, ClientsFetchRet> fetchRpc =
            clientStub_.fetchAllocateRpc();
        fetchRpc.requestIs(fetchMsg);
        
        clientStub_.fetch(fetchRpc);
        switch (fetchRpc.responseStatus())
        {
            case Ok:
            case AppError:
                // update state of transaction
                String cmdStatus = fetchRpc.response().commandStatus();
                // Transaction state is tracked only from the command status of fetch replies.
                // BEGIN moves IDLE to INTRANS, and END or ABORT move INTRANS to IDLE. Any other
                // status, an empty status, or a current state of UNKNOWN leaves the state
                // unchanged. AppError replies pass through this path too.
                if (cmdStatus.length() > 0)
                {
                    if (cmdStatus.equals("BEGIN") &&
                        transactionState_ == TransactionState.XACT_STATE_IDLE)
                    {
                        transactionState_ = TransactionState.XACT_STATE_INTRANS;
                    }
                    else if ((cmdStatus.equals("END") || cmdStatus.equals("ABORT")) &&
                             transactionState_ == TransactionState.XACT_STATE_INTRANS)
                    {
                        transactionState_ = TransactionState.XACT_STATE_IDLE;
                    }
                }
                // The payload is copied into a fresh big-endian buffer, which is the ByteBuffer
                // default order, stated here explicitly. Without a payload, rowData is null, so
                // callers must check it before reading.
                ByteBuffer bb = null;
                if (fetchRpc.responsePayload() != null) {
                    bb = ByteBuffer.wrap(fetchRpc.responsePayload().toByteArray());
                    bb.order(ByteOrder.BIG_ENDIAN);
                }
                return new FetchReturn(fetchRpc.response(), bb);
            case TransportError:
            case Timeout:
                return newFetchRetFromError(newErrorInfo(CONNECTION_ERROR_STRING, TRANSPORT_ERROR_STRING));
            default:
                return newFetchRetFromError(newErrorInfo(fetchRpc.responseErrorReason(), INTERNAL_ERROR_STRING));
        }
    }
      
    private void terminateResultFetcherIfActive()
        throws InterruptedException
    {
        // Every RPC except fetch calls this first, so that a running fetcher is stopped and
        // forgotten before the stub is used for another request.
        if (resultFetcher_ != null)
        {
            resultFetcher_.stop();
            resultFetcher_ = null;
        }
    }
    
    private static boolean validateProtocolVersion(ClientsAuthMsg authMsg, 
                                                   ClientsAuthRet authRet)
    {
        assert(authMsg != null);
        assert(authRet != null);
        
        if (!authRet.muleProtocolVersionMajorExists() ||
            !authRet.muleProtocolVersionMinorExists())
        {
            return false;
        }
        long serverMajor = authRet.muleProtocolVersionMajor();
        long serverMinor = authRet.muleProtocolVersionMinor();
        long clientMajor = authMsg.muleProtocolVersionMajor();
        long clientMinor = authMsg.muleProtocolVersionMinor();
        
        // The connection is accepted when the server major is higher than the client major, or
        // when the majors are equal and the client minor is at most the server minor. For example,
        // with client 1.1: server 2.0 passes, server 1.2 passes, server 1.0 fails, and server 0.9
        // fails. A server that omits either version field always fails.
        if (clientMajor < serverMajor)
        {
            // Client compatible with older server
            return true;
        }
        else if (clientMajor == serverMajor && clientMinor <= serverMinor)
        {
            // Client compatible with slightly newer server
            return true;
        }
        else
        {
            return false;
        }
    }   
    
    private static ClientsDescribeParams
        newDescribeParamsFromError(ClientsErrorInfo err)
        throws ProtocolMessage.InvalidInput
    {
        ClientsDescribeParams descParams = new ClientsDescribeParams();
        descParams.errInfoMutable().cloneFrom(err);
        return descParams;
    }
    
    private static ClientsSystemInfo
        newSystemInfoFromError(ClientsErrorInfo err)
        throws ProtocolMessage.InvalidInput
    {
        ClientsSystemInfo sysInfo = new ClientsSystemInfo();
        sysInfo.errInfoMutable().cloneFrom(err);
        return sysInfo;
    }
    
    /**
     * RPCs whose response type is not ClientsErrorInfo wrap a locally built error into their own
     * response type, so callers always check the same errInfo field. The resulting FetchReturn has
     * null rowData.
     */
    private static FetchReturn
        newFetchRetFromError(ClientsErrorInfo errInfo)
        throws ProtocolMessage.InvalidInput
    {
        ClientsFetchRet fetchRet = new ClientsFetchRet();
        fetchRet.errInfoMutable().cloneFrom(errInfo);
        return new FetchReturn(fetchRet);
    }
    
    
    /**
     * All four fields are empty, which isError() reads as no error. This is the success value
     * returned by connect and authenticate.
     */
    private static ClientsErrorInfo newErrorInfo()
        throws ProtocolMessage.InvalidInput
    {
        return newErrorInfo("", "", "", "");
    }
    
    private static ClientsErrorInfo
        newErrorInfo(String errmsg, String sqlStateCode)
        throws ProtocolMessage.InvalidInput
    {
        return newErrorInfo(errmsg, sqlStateCode, "", "");
    }
    
    private static ClientsErrorInfo
        newErrorInfo(String errmsg, String sqlStateCode, String severity, String detail)
        throws ProtocolMessage.InvalidInput
    {
        ClientsErrorInfo errInfo = new ClientsErrorInfo();
        ClientsErrorState errRet = new ClientsErrorState();
        errRet.errorMsgIs(errmsg);
        errRet.sqlStateCodeIs(sqlStateCode);
        errRet.severityIs(severity);
        errRet.detailIs(detail);
        errInfo.errStateMutable().cloneFrom(errRet);
        return errInfo;
    }
    
    /**
     * After the system property is fetched for this run, it won't be updated
     */
    private static final String os_ = System.getProperty("os.name").toLowerCase();

    /**
     * threadedFetch() starts its background fetcher only for requests of at least this many rows.
     * Smaller requests go through the synchronous path.
     */
    private static final int kThreadedFetchMinimumRows = 1000;

    private static final String TRANSPORT_ERROR_STRING = "08006";
    private static final String INTERNAL_ERROR_STRING = "XX000";
    private static final String CONNECTION_ERROR_STRING = "Database connection broken";

    /**
     * This is the client's protocol version, set on the first authentication message. Its major
     * and minor are what validateProtocolVersion compares with the server's.
     */
    private static final String MULE_PROTOCOL_VERSION = "1.1";
    private static final String VERSION_MISMATCH_ERROR_STRING = 
    "Version mismatch detected between nCluster server and this client. " +
    "Please upgrade your client to the same version as the nCluster server " +
    "you are connecting to.\n" +
    "If you are still having difficulties, please contact either your nCluster " +
    "Administrator or Aster Technical Support.";
    
    private static final Logger muleLogger_ = Logger.getLogger(MuleInterface.class);
    
    // Connection parameters
    private Socket sock_ = null;
    private String server_ = null;
    private int serverPort_ = -1;
    private SslClientContext sslContext_ = null;
    private SsoClientContext ssoContext_ = null;

    // Concrete server types
    private SyncHttpClient httpClient_ = null;
    private SyncRpcClient rpcClient_ = null;
    private ClientsRpcService clientStub_ = null;
    /**
     * The state is UNKNOWN until a connection is made, becomes IDLE after connecting, and is
     * changed afterwards only by fetch command statuses, disconnect(), and isConnected() when
     * there is no socket.
     */
    private TransactionState transactionState_ = TransactionState.XACT_STATE_UNKNOWN;
    
    // Helper class for making fetch rows more efficient (if requested).
    private ResultFetcher resultFetcher_ = null;
    
    // Used to send and receive copy data
    private CopyMsgUtil copyMsgUtil_ = null;
    
    // Map of statements and whether or not a statement is a copy statement
    private HashMap<String, CopyMode> copyStatements_ = new HashMap<String, CopyMode>();
}
