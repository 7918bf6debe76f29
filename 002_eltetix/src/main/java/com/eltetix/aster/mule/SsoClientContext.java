package com.eltetix.aster.mule;

import com.eltetix.aster.queen.ClientsErrorInfo;
import com.eltetix.aster.queen.ClientsRpcService;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Single sign on settings of a connection: the service principal of the server, and the
 * Kerberos login (JAAS entry com.sun.security.jgss.krb5.initiate) whose user connects.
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
     * Runs the GSS exchange with the server and returns its final ClientsErrorInfo. The token
     * exchange is not part of this client yet, so the answer is an error saying so.
     */
    public Object buildSecurityContext(ClientsRpcService clientStub) throws Exception
    {
        ClientsErrorInfo errInfo = new ClientsErrorInfo();
        errInfo.errStateMutable().errorMsgIs(
            "Single sign on (GSS) authentication is not available in this client");
        errInfo.errStateMutable().sqlStateCodeIs("28000");
        return errInfo;
    }

    private final String servicePrincipalName_;
    private Subject subject_ = null;
}
