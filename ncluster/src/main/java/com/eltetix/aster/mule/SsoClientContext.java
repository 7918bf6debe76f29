package com.eltetix.aster.mule;

import com.eltetix.aster.net.Rpc;
import com.eltetix.aster.queen.AuthMsgType;
import com.eltetix.aster.queen.ClientsAuthMsg;
import com.eltetix.aster.queen.ClientsAuthRet;
import com.eltetix.aster.queen.ClientsErrorInfo;
import com.eltetix.aster.queen.ClientsRpcService;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * Single sign on settings of a connection: the service principal of the server, and the
 * Kerberos login (JAAS entry com.sun.security.jgss.krb5.initiate) whose user connects.
 * The service principal is a Kerberos principal name such as "queen/host" or "queen/host@REALM".
 */
public class SsoClientContext
{
    public static final String JAAS_LOGIN_ENTRY = "com.sun.security.jgss.krb5.initiate";

    public SsoClientContext(String servicePrincipalName)
    {
        servicePrincipalName_ = servicePrincipalName;
    }

    public String servicePrincipalName() { return servicePrincipalName_; }

    /** Logs in through JAAS. */
    public void login() throws LoginException
    {
        // The driver sets java.security.auth.login.config per connection; read it again.
        Configuration.getConfiguration().refresh();
        LoginContext loginContext = new LoginContext(JAAS_LOGIN_ENTRY);
        loginContext.login();
        subject_ = loginContext.getSubject();
    }

    /** The logged-in user's name without its realm, or null before login(). */
    public String getUserName()
    {
        if (subject_ == null || subject_.getPrincipals().isEmpty()) {
            return null;
        }
        Principal principal = subject_.getPrincipals().iterator().next();
        String name = principal.getName();
        int at = name.indexOf('@');
        return at < 0 ? name : name.substring(0, at);
    }

    /**
     * Runs a Kerberos GSS context for the service principal through the authenticate RPC, one
     * CRED_GSS round per token (the token in auxAuthInfo, Base64), until it is established, and
     * returns the server's ClientsErrorInfo of the last round. A Kerberos failure (an unknown
     * service, no ticket) comes back as an error info too. The server's answer carries no token,
     * so mutual authentication is not asked for.
     */
    public Object buildSecurityContext(ClientsRpcService clientStub) throws Exception
    {
        try {
            return Subject.doAs(subject_, (PrivilegedExceptionAction<ClientsErrorInfo>) () -> {
                GSSManager manager = GSSManager.getInstance();
                GSSContext context = manager.createContext(
                    manager.createName(servicePrincipalName_, new Oid(KRB5_PRINCIPAL_NAME)),
                    new Oid(KRB5_MECHANISM), null, GSSContext.DEFAULT_LIFETIME);
                try {
                    context.requestMutualAuth(false);
                    ClientsErrorInfo errInfo = new ClientsErrorInfo();
                    while (!context.isEstablished()) {
                        byte[] token = context.initSecContext(new byte[0], 0, 0);
                        ClientsAuthMsg authMsg = new ClientsAuthMsg();
                        authMsg.authMsgTypeIs(AuthMsgType.CRED_GSS);
                        authMsg.authDataMutable().auxAuthInfoIs(
                            Base64.getEncoder().encodeToString(token));
                        Rpc<ClientsAuthMsg, ClientsAuthRet> authRpc =
                            clientStub.authenticateAllocateRpc();
                        authRpc.requestIs(authMsg);
                        clientStub.authenticate(authRpc);
                        switch (authRpc.responseStatus()) {
                            case Ok:
                            case AppError:
                                errInfo = authRpc.response().errInfo();
                                break;
                            default:
                                return error("Database connection broken", "08006");
                        }
                        if (MuleInterface.isError(errInfo)) {
                            return errInfo;
                        }
                    }
                    return errInfo;
                } finally {
                    context.dispose();
                }
            });
        } catch (PrivilegedActionException e) {
            if (e.getException() instanceof GSSException) {
                return error("Single sign on to " + servicePrincipalName_ + " failed: "
                             + e.getException().getMessage(), "28000");
            }
            throw e.getException();
        }
    }

    private static ClientsErrorInfo error(String message, String sqlState)
    {
        ClientsErrorInfo errInfo = new ClientsErrorInfo();
        errInfo.errStateMutable().errorMsgIs(message);
        errInfo.errStateMutable().sqlStateCodeIs(sqlState);
        return errInfo;
    }

    private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
    private static final String KRB5_PRINCIPAL_NAME = "1.2.840.113554.1.2.2.1";

    private final String servicePrincipalName_;
    private Subject subject_ = null;
}
