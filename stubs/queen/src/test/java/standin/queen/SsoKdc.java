// Apache Kerby's simple KDC run in-process, for the SSO test and, by hand, in front of the queen
// stand-in (see README.md): it stands in for the Kerberos KDC of a site.
package standin.queen;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * A KDC for realm QUEEN.TEST on 127.0.0.1 (one free port, TCP and UDP) with the service principal
 * and a user, each with a keytab in dir, a JAAS file (jaas.conf) logging the user in from its
 * keytab under the entry the nCluster driver uses. The KDC takes port 88 when it can, and the
 * driver's KDC and REALM settings name it; the JDK takes the KDC setting as host names only (it
 * splits java.security.krb5.kdc at ':'), so a KDC on another port is found through a krb5.conf
 * that this JVM is pointed at (java.security.krb5.conf), and KDC and REALM are left out.
 * Usage: SsoKdc PORT USER [QueenServer options]: starts the KDC, then the queen stand-in on PORT
 * accepting Kerberos logins for queen/localhost, and prints the driver's SSO settings.
 */
public final class SsoKdc implements Closeable {
    static final String REALM = "QUEEN.TEST";
    static final String SERVICE = "queen/localhost";

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SsoKdc PORT USER [QueenServer options]");
            System.exit(2);
        }
        SsoKdc kdc = new SsoKdc(Files.createTempDirectory("queen-kdc").toFile(), args[1]);
        System.out.println("KDC for " + REALM + " at " + kdc.address() + (kdc.settings().isEmpty()
            ? "\nclient JVM option: -Djava.security.krb5.conf=" + kdc.krb5Conf() : "")
            + "\nURL settings: ?ENABLESSO=true&SERVICENAME=" + SERVICE + "&JAASLOGINCONF=" + kdc.jaasConf()
            + kdc.settings());
        List<String> queen = new ArrayList<>(List.of(args));
        queen.remove(1);
        queen.addAll(List.of("--principal", SERVICE + "@" + REALM, "--keytab", kdc.serviceKeytab()));
        QueenServer.main(queen.toArray(new String[0]));
    }

    SsoKdc(File dir, String user) throws Exception {
        // Kerberos' own port 88 when it can be had, so the driver's KDC setting names it.
        int port = 88;
        try (ServerSocket s = new ServerSocket(port)) {
            s.setReuseAddress(true);
        } catch (IOException e) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        kdc_ = new SimpleKdcServer();
        kdc_.setWorkDir(dir);
        kdc_.setKdcRealm(REALM);
        kdc_.setKdcHost("127.0.0.1");
        kdc_.setAllowUdp(true);
        kdc_.setKdcTcpPort(port);
        kdc_.setKdcUdpPort(port);
        kdc_.init();
        kdc_.start();
        kdc_.createPrincipals(SERVICE, user);
        dir_ = dir;
        address_ = "127.0.0.1:" + port;
        kdc_.exportPrincipal(SERVICE + "@" + REALM, new File(serviceKeytab()));
        File userKeytab = new File(dir, "user.keytab");
        kdc_.exportPrincipal(user + "@" + REALM, userKeytab);
        Files.writeString(new File(jaasConf()).toPath(), "com.sun.security.jgss.krb5.initiate {\n"
            + "  com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true\n"
            + "  keyTab=\"" + userKeytab.getAbsolutePath() + "\" principal=\"" + user + "@" + REALM
            + "\"\n  doNotPrompt=true refreshKrb5Config=true;\n};\n");
        if (port != 88) {
            Files.writeString(new File(krb5Conf()).toPath(), "[libdefaults]\n  default_realm = " + REALM
                + "\n[realms]\n  " + REALM + " = {\n    kdc = " + address_ + "\n  }\n");
            System.setProperty("java.security.krb5.conf", krb5Conf());
        }
    }

    String address() {
        return address_;
    }

    /** The driver's KDC and REALM settings, when the KDC is on port 88 (else krb5.conf finds it). */
    String settings() {
        return address_.endsWith(":88") ? "&KDC=127.0.0.1&REALM=" + REALM : "";
    }

    String serviceKeytab() {
        return new File(dir_, "service.keytab").getAbsolutePath();
    }

    String krb5Conf() {
        return new File(dir_, "krb5.conf").getAbsolutePath();
    }

    String jaasConf() {
        return new File(dir_, "jaas.conf").getAbsolutePath();
    }

    @Override
    public void close() {
        try {
            kdc_.stop();
        } catch (Exception e) {
            // already stopped
        }
    }

    private final SimpleKdcServer kdc_;
    private final File dir_;
    private final String address_;
}
