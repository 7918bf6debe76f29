// Stand-in for the nCluster queen server: answers the Mule RPCs of com.eltetix.aster.mule.MuleInterface
// and runs them on PostgreSQL through its JDBC driver.
package standin.queen;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Listens on a port; each client connection is served by a Session on its own thread.
 * Usage: QueenServer PORT [--pg HOST:PORT] [--keystore FILE --storepass PASSWORD [--encrypt-reads]]
 * [--principal NAME --keytab FILE --pg-login USER:PASSWORD]. PostgreSQL's address comes from --pg,
 * else from the environment variable QUEEN_PG, else 127.0.0.1:5432. Port 0 picks a free port.
 * --keystore serves TLS (see tlsIs), --principal and --keytab Kerberos logins (see kerberosIs).
 */
public final class QueenServer implements Closeable {

    public static void main(String[] args) throws Exception {
        String pg = System.getenv().getOrDefault("QUEEN_PG", "127.0.0.1:5432");
        int port = -1;
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--pg") && i + 1 < args.length) {
                pg = args[++i];
            } else if (args[i].equals("--encrypt-reads")) {
                opts.put(args[i], "");
            } else if (OPTIONS.contains(args[i]) && i + 1 < args.length) {
                opts.put(args[i], args[++i]);
            } else if (args[i].matches("\\d+")) {
                port = Integer.parseInt(args[i]);
            } else {
                port = -1;
                break;
            }
        }
        if (port < 0) {
            System.err.println("usage: QueenServer PORT [--pg HOST:PORT] [--keystore FILE --storepass"
                               + " PASSWORD [--encrypt-reads]] [--principal NAME --keytab FILE"
                               + " --pg-login USER:PASSWORD]");
            System.exit(2);
        }
        QueenServer server = new QueenServer(port, pg);
        if (opts.containsKey("--keystore")) {
            server.tlsIs(opts.get("--keystore"), opts.getOrDefault("--storepass", ""),
                         opts.containsKey("--encrypt-reads"));
        }
        if (opts.containsKey("--principal")) {
            String login = opts.getOrDefault("--pg-login", "");
            int colon = login.indexOf(':');
            server.kerberosIs(opts.get("--principal"), opts.get("--keytab"),
                              colon < 0 ? login : login.substring(0, colon),
                              colon < 0 ? "" : login.substring(colon + 1));
        }
        System.out.println("queen stand-in listening on port " + server.port()
                           + ", PostgreSQL at " + pg);
        server.acceptor_.join();
    }

    public QueenServer(int port, String pgAddress) throws IOException {
        listener_ = new ServerSocket(port);
        pgAddress_ = pgAddress;
        acceptor_ = new Thread(this::acceptLoop, "queen-accept");
        acceptor_.start();
    }

    /**
     * Serves TLS after each client's 'Z' byte with the key in the key store (PKCS12 or JKS).
     * Requests always come through TLS; replies do only with encryptReplies, which must match
     * the clients' SSLENCRYPTREADS setting.
     */
    public void tlsIs(String keyStore, String password, boolean encryptReplies)
        throws GeneralSecurityException, IOException {
        security_.tlsIs(keyStore, password, encryptReplies);
    }

    /**
     * Asks every client for a Kerberos GSS token instead of a password, accepted with the service
     * principal's key from the keytab. The session logs in to PostgreSQL as pgUser and takes the
     * role named like the Kerberos user (without realm), which pgUser must be a member of.
     */
    public void kerberosIs(String principal, String keytab, String pgUser, String pgPassword)
        throws LoginException {
        security_.kerberosIs(principal, keytab, pgUser, pgPassword);
    }

    public int port() {
        return listener_.getLocalPort();
    }

    /** Stops accepting connections; open sessions end when their clients leave. */
    @Override
    public void close() throws IOException {
        listener_.close();
    }

    private void acceptLoop() {
        while (!listener_.isClosed()) {
            try {
                Socket sock = listener_.accept();
                Thread t = new Thread(new Session(sock, pgAddress_, security_), "queen-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener_.isClosed()) {
                    System.err.println("queen stand-in: accept failed: " + e.getMessage());
                }
            }
        }
    }

    private final ServerSocket listener_;
    private final String pgAddress_;
    private final Thread acceptor_;
    private final Security security_ = new Security();
    private static final Set<String> OPTIONS =
        Set.of("--keystore", "--storepass", "--principal", "--keytab", "--pg-login");
}
