// Stand-in for the nCluster queen server: its TLS and its Kerberos (GSS) logins.
package standin.queen;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

/**
 * What the server was told about TLS and Kerberos. With a key store, every client gets TLS right
 * after its 'Z' byte: its requests and COPY data always come through TLS, the server's replies do
 * only with encryptReplies, which must match the clients' SSLENCRYPTREADS. With a keytab, every
 * client is asked for a Kerberos GSS token (CRED_GSS) instead of a password; the session then
 * logs in to PostgreSQL with the server's own login and takes the Kerberos user's role.
 */
final class Security {

    void tlsIs(String keyStore, String password, boolean encryptReplies)
        throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        encryptReplies_ = encryptReplies;
        tls_ = tls;
    }

    /** Logs the service principal in from its keytab; pgUser/pgPassword open SSO sessions. */
    void kerberosIs(String principal, String keytab, String pgUser, String pgPassword)
        throws LoginException {
        Map<String, String> options = Map.of("principal", principal, "useKeyTab", "true",
            "keyTab", keytab, "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
        Configuration conf = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(
                    "com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        LoginContext login = new LoginContext("queen", new Subject(), null, conf);
        login.login();
        pgUser_ = pgUser;
        pgPassword_ = pgPassword;
        service_ = login.getSubject();
    }

    boolean tls() {
        return tls_ != null;
    }

    boolean encryptReplies() {
        return encryptReplies_;
    }

    boolean kerberos() {
        return service_ != null;
    }

    String pgUser() {
        return pgUser_;
    }

    String pgPassword() {
        return pgPassword_;
    }

    /** Runs the server side of the TLS handshake on the socket the 'Z' byte came in on. */
    SSLSocket startTls(Socket sock) throws IOException {
        SSLSocket ssl = (SSLSocket) tls_.getSocketFactory().createSocket(
            sock, sock.getInetAddress().getHostAddress(), sock.getPort(), true);
        ssl.setUseClientMode(false);
        ssl.startHandshake();
        return ssl;
    }

    /** Accepts a client's GSS token (Base64) and returns its Kerberos user name without realm. */
    String acceptGss(String token) throws SQLException {
        try {
            return Subject.doAs(service_, (PrivilegedExceptionAction<String>) () -> {
                GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                try {
                    byte[] in = Base64.getDecoder().decode(token);
                    context.acceptSecContext(in, 0, in.length);
                    if (!context.isEstablished()) {
                        throw new GSSException(GSSException.DEFECTIVE_TOKEN);
                    }
                    String name = context.getSrcName().toString();
                    return name.indexOf('@') < 0 ? name : name.substring(0, name.indexOf('@'));
                } finally {
                    context.dispose();
                }
            });
        } catch (PrivilegedActionException | IllegalArgumentException e) {
            Throwable cause = e instanceof PrivilegedActionException ? e.getCause() : e;
            throw new SQLException("Kerberos login failed: " + cause.getMessage(), "28000");
        }
    }

    private volatile SSLContext tls_;
    private volatile boolean encryptReplies_;
    private volatile Subject service_;
    private volatile String pgUser_;
    private volatile String pgPassword_;
}
