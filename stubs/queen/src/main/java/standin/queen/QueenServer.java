// Stand-in for the nCluster queen server: answers the Mule RPCs of com.eltetix.aster.mule.MuleInterface
// and runs them on PostgreSQL through its JDBC driver.
package standin.queen;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a port; each client connection is served by a Session on its own thread.
 * Usage: QueenServer PORT [--pg HOST:PORT]. PostgreSQL's address comes from --pg, else from the
 * environment variable QUEEN_PG, else 127.0.0.1:5432. Port 0 picks a free port.
 */
public final class QueenServer implements Closeable {

    public static void main(String[] args) throws Exception {
        String pg = System.getenv().getOrDefault("QUEEN_PG", "127.0.0.1:5432");
        int port = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--pg") && i + 1 < args.length) {
                pg = args[++i];
            } else if (args[i].matches("\\d+")) {
                port = Integer.parseInt(args[i]);
            } else {
                port = -1;
                break;
            }
        }
        if (port < 0) {
            System.err.println("usage: QueenServer PORT [--pg HOST:PORT]");
            System.exit(2);
        }
        QueenServer server = new QueenServer(port, pg);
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
                Thread t = new Thread(new Session(sock, pgAddress_), "queen-session");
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
}
