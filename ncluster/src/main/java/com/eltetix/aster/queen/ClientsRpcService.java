/*
 * Gives client code a pair of methods for each remote call of the queen's client service. An
 * allocate method builds an Rpc naming SERVICE_NAME and the call, with new request and response
 * messages of that call's types, and the matching call method passes that Rpc to the SyncRpcClient
 * given to clientStub. The stub holds no state besides that client. Several calls share message
 * types; for example, relations and relationPrivileges both take ClientsRelationMsg, and most
 * calls answer with ClientsErrorInfo.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.Rpc;
import com.eltetix.aster.net.SyncRpcClient;

/**
 * The clients' RPC service of the queen. For each call xxx, xxxAllocateRpc() makes an Rpc holding a
 * fresh request and response, and xxx(rpc) makes the call through the RPC client, which is posted
 * to /ClientsRpcService/xxx.
 */
public class ClientsRpcService {

    /**
     * Used as the service name of every Rpc built here, so renaming it changes where every call is
     * sent.
     */
    public static final String SERVICE_NAME = "ClientsRpcService";

    /**
     * The only way to get an instance, since the constructor is private; each call makes a new
     * stub around the given client.
     */
    public static ClientsRpcService clientStub(SyncRpcClient rpcClient) {
        return new ClientsRpcService(rpcClient);
    }

    private ClientsRpcService(SyncRpcClient rpcClient) {
        rpcClient_ = rpcClient;
    }

    /**
     * The string argument is the call name; changing it sends the request to a different remote
     * method even though the Java method keeps its name.
     */
    public Rpc<ClientsAuthMsg, ClientsAuthRet> authenticateAllocateRpc() {
        return new Rpc<ClientsAuthMsg, ClientsAuthRet>(SERVICE_NAME, "authenticate", new ClientsAuthMsg(), new ClientsAuthRet());
    }

    /**
     * The Rpc's generic types fix the request and response classes, so only an Rpc shaped like the
     * one from authenticateAllocateRpc can be passed. This method adds nothing to rpcClient_.call.
     */
    public void authenticate(Rpc<ClientsAuthMsg, ClientsAuthRet> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsPrepareMsg, ClientsErrorInfo> prepareAllocateRpc() {
        return new Rpc<ClientsPrepareMsg, ClientsErrorInfo>(SERVICE_NAME, "prepare", new ClientsPrepareMsg(), new ClientsErrorInfo());
    }

    public void prepare(Rpc<ClientsPrepareMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsExecMsg, ClientsErrorInfo> executeAllocateRpc() {
        return new Rpc<ClientsExecMsg, ClientsErrorInfo>(SERVICE_NAME, "execute", new ClientsExecMsg(), new ClientsErrorInfo());
    }

    public void execute(Rpc<ClientsExecMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsFetchMsg, ClientsFetchRet> fetchAllocateRpc() {
        return new Rpc<ClientsFetchMsg, ClientsFetchRet>(SERVICE_NAME, "fetch", new ClientsFetchMsg(), new ClientsFetchRet());
    }

    public void fetch(Rpc<ClientsFetchMsg, ClientsFetchRet> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Takes a ClientsPlanMsg as its request, a different type from the ClientsPrepareMsg that
     * prepare uses.
     */
    public Rpc<ClientsPlanMsg, ClientsDescribeParams> describeParametersAllocateRpc() {
        return new Rpc<ClientsPlanMsg, ClientsDescribeParams>(SERVICE_NAME, "describeParameters", new ClientsPlanMsg(), new ClientsDescribeParams());
    }

    public void describeParameters(Rpc<ClientsPlanMsg, ClientsDescribeParams> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Takes a ClientsVoidMsg, which writes no fields, so the request carries nothing beyond the
     * call name the Rpc holds.
     */
    public Rpc<ClientsVoidMsg, ClientsErrorInfo> discardFetchResultsAllocateRpc() {
        return new Rpc<ClientsVoidMsg, ClientsErrorInfo>(SERVICE_NAME, "discardFetchResults", new ClientsVoidMsg(), new ClientsErrorInfo());
    }

    public void discardFetchResults(Rpc<ClientsVoidMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsConnectionAttrMsg, ClientsErrorInfo> connectionAttrsAllocateRpc() {
        return new Rpc<ClientsConnectionAttrMsg, ClientsErrorInfo>(SERVICE_NAME, "connectionAttrs", new ClientsConnectionAttrMsg(), new ClientsErrorInfo());
    }

    public void connectionAttrs(Rpc<ClientsConnectionAttrMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Also a request without arguments; its ClientsSystemInfo response carries its own optional
     * ClientsErrorInfo ahead of the product name and version.
     */
    public Rpc<ClientsVoidMsg, ClientsSystemInfo> systemInfoAllocateRpc() {
        return new Rpc<ClientsVoidMsg, ClientsSystemInfo>(SERVICE_NAME, "systemInfo", new ClientsVoidMsg(), new ClientsSystemInfo());
    }

    public void systemInfo(Rpc<ClientsVoidMsg, ClientsSystemInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsDataTypeMsg, ClientsErrorInfo> dataTypesAllocateRpc() {
        return new Rpc<ClientsDataTypeMsg, ClientsErrorInfo>(SERVICE_NAME, "dataTypes", new ClientsDataTypeMsg(), new ClientsErrorInfo());
    }

    public void dataTypes(Rpc<ClientsDataTypeMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Same shape as discardFetchResults: a request with no fields, answered by ClientsErrorInfo.
     */
    public Rpc<ClientsVoidMsg, ClientsErrorInfo> relationTypesAllocateRpc() {
        return new Rpc<ClientsVoidMsg, ClientsErrorInfo>(SERVICE_NAME, "relationTypes", new ClientsVoidMsg(), new ClientsErrorInfo());
    }

    public void relationTypes(Rpc<ClientsVoidMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsCatalogMsg, ClientsErrorInfo> catalogsAllocateRpc() {
        return new Rpc<ClientsCatalogMsg, ClientsErrorInfo>(SERVICE_NAME, "catalogs", new ClientsCatalogMsg(), new ClientsErrorInfo());
    }

    public void catalogs(Rpc<ClientsCatalogMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsSchemaMsg, ClientsErrorInfo> schemasAllocateRpc() {
        return new Rpc<ClientsSchemaMsg, ClientsErrorInfo>(SERVICE_NAME, "schemas", new ClientsSchemaMsg(), new ClientsErrorInfo());
    }

    public void schemas(Rpc<ClientsSchemaMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsRelationMsg, ClientsErrorInfo> relationsAllocateRpc() {
        return new Rpc<ClientsRelationMsg, ClientsErrorInfo>(SERVICE_NAME, "relations", new ClientsRelationMsg(), new ClientsErrorInfo());
    }

    public void relations(Rpc<ClientsRelationMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsColumnMsg, ClientsErrorInfo> columnsAllocateRpc() {
        return new Rpc<ClientsColumnMsg, ClientsErrorInfo>(SERVICE_NAME, "columns", new ClientsColumnMsg(), new ClientsErrorInfo());
    }

    public void columns(Rpc<ClientsColumnMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsConstraintMsg, ClientsErrorInfo> constraintsAllocateRpc() {
        return new Rpc<ClientsConstraintMsg, ClientsErrorInfo>(SERVICE_NAME, "constraints", new ClientsConstraintMsg(), new ClientsErrorInfo());
    }

    public void constraints(Rpc<ClientsConstraintMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsIndexMsg, ClientsErrorInfo> indexesAllocateRpc() {
        return new Rpc<ClientsIndexMsg, ClientsErrorInfo>(SERVICE_NAME, "indexes", new ClientsIndexMsg(), new ClientsErrorInfo());
    }

    public void indexes(Rpc<ClientsIndexMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Reuses ClientsRelationMsg, so the privilege query takes the same catalog, schema, relation
     * and type filters as relations; only the call name tells the two apart.
     */
    public Rpc<ClientsRelationMsg, ClientsErrorInfo> relationPrivilegesAllocateRpc() {
        return new Rpc<ClientsRelationMsg, ClientsErrorInfo>(SERVICE_NAME, "relationPrivileges", new ClientsRelationMsg(), new ClientsErrorInfo());
    }

    public void relationPrivileges(Rpc<ClientsRelationMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Likewise reuses ClientsColumnMsg from columns, and is told apart only by the call name.
     */
    public Rpc<ClientsColumnMsg, ClientsErrorInfo> columnPrivilegesAllocateRpc() {
        return new Rpc<ClientsColumnMsg, ClientsErrorInfo>(SERVICE_NAME, "columnPrivileges", new ClientsColumnMsg(), new ClientsErrorInfo());
    }

    public void columnPrivileges(Rpc<ClientsColumnMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    public Rpc<ClientsProcedureMsg, ClientsErrorInfo> proceduresAllocateRpc() {
        return new Rpc<ClientsProcedureMsg, ClientsErrorInfo>(SERVICE_NAME, "procedures", new ClientsProcedureMsg(), new ClientsErrorInfo());
    }

    public void procedures(Rpc<ClientsProcedureMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * Its request adds a procedure column filter to the three names that ClientsProcedureMsg
     * carries for procedures.
     */
    public Rpc<ClientsProcedureColumnMsg, ClientsErrorInfo> procedureColumnsAllocateRpc() {
        return new Rpc<ClientsProcedureColumnMsg, ClientsErrorInfo>(SERVICE_NAME, "procedureColumns", new ClientsProcedureColumnMsg(), new ClientsErrorInfo());
    }

    public void procedureColumns(Rpc<ClientsProcedureColumnMsg, ClientsErrorInfo> rpc) {
        rpcClient_.call(rpc);
    }

    /**
     * The stub's one piece of state: every call method delegates to it, and it is set once at
     * construction.
     */
    private final SyncRpcClient rpcClient_;
}
