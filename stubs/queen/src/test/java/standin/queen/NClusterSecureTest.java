package standin.queen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eltetix.aster.mule.Mule;
import com.eltetix.aster.mule.MuleInterface;
import com.eltetix.aster.mule.SslClientContext;
import com.eltetix.aster.net.Ref;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The nCluster driver over TLS and with Kerberos single sign-on to the queen stand-in. */
public class NClusterSecureTest {
    static final String USER = QueenMuleTest.USER;
    static final String PASSWORD = QueenMuleTest.PASSWORD;
    static final String DB = QueenMuleTest.DB;
    static final String PG = QueenMuleTest.env("QUEEN_PG", "127.0.0.1:5432");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        cmd.addAll(List.of("-storepass", "secret"));
        assertEquals(0, new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void ssl() throws Exception {
        keytool("-genkeypair", "-keystore", "queen.p12", "-alias", "queen", "-keyalg", "RSA", "-dname", "CN=localhost");
        keytool("-exportcert", "-keystore", "queen.p12", "-alias", "queen", "-file", "queen.crt");
        keytool("-importcert", "-noprompt", "-keystore", "trust.p12", "-alias", "queen", "-file", "queen.crt");
        keytool("-genkeypair", "-keystore", "other.p12", "-alias", "other", "-keyalg", "RSA", "-dname", "CN=other");
        for (boolean encryptReads : new boolean[] {false, true}) {
            try (QueenServer server = new QueenServer(0, PG)) {
                server.tlsIs(path("queen.p12"), "secret", encryptReads);
                String url = "jdbc:ncluster://127.0.0.1:" + server.port() + "/" + DB + "?ENABLESSL=true"
                    + "&SSLENCRYPTREADS=" + encryptReads + "&SSLTRUSTSTOREPASSWORD=secret&SSLTRUSTSTORE=";
                try (Connection c = DriverManager.getConnection(url + path("trust.p12"), USER, PASSWORD);
                     ResultSet rs = c.createStatement().executeQuery(
                         "SELECT g, repeat('x', 3000) FROM generate_series(1, 40) g")) {
                    int n = 0;
                    while (rs.next()) {
                        assertEquals(++n, rs.getInt(1));
                    }
                    assertEquals(40, n);
                }
                // COPY over the same TLS setup, trusting the store the driver was given above.
                MuleInterface mi = new MuleInterface("127.0.0.1", server.port(), new SslClientContext(encryptReads), null);
                QueenMuleTest.ok(mi.authenticate(DB, USER, PASSWORD));
                QueenMuleTest.run(mi, "CREATE TEMP TABLE queen_tls_copy (id int, v text)");
                QueenMuleTest.ok(mi.execute("COPY queen_tls_copy FROM STDIN", null));
                mi.sendDataStrm(ByteBuffer.wrap("1\ta\n2\tb\n".getBytes(StandardCharsets.UTF_8)));
                mi.sendEndDataStrm(true);
                assertEquals("COPY 2", Mule.fetchRet(mi.fetch(1)).commandStatus_);
                QueenMuleTest.ok(mi.execute("COPY queen_tls_copy TO STDOUT", null));
                assertEquals("1\ta\n2\tb\n", QueenMuleTest.copyOut(mi, new Ref<>(0)));
                mi.disconnect();

                SQLException e = assertThrows(SQLException.class,
                    () -> DriverManager.getConnection(url + path("other.p12"), USER, PASSWORD));
                assertEquals("Failed to connect to the server.", e.getMessage());
            }
        }
    }

    @Test
    public void sso() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + PG + "/" + DB, USER, PASSWORD);
             Statement st = c.createStatement();
             PreparedStatement role = c.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?")) {
            role.setString(1, "queen_sso");
            if (!role.executeQuery().next()) {
                st.execute("CREATE ROLE queen_sso");
            }
            st.execute("GRANT queen_sso TO CURRENT_USER");
        }
        try (SsoKdc kdc = new SsoKdc(tmp.getRoot(), "queen_sso"); QueenServer server = new QueenServer(0, PG)) {
            server.kerberosIs(SsoKdc.SERVICE + "@" + SsoKdc.REALM, kdc.serviceKeytab(), USER, PASSWORD);
            String url = "jdbc:ncluster://127.0.0.1:" + server.port() + "/" + DB
                + "?ENABLESSO=true&JAASLOGINCONF=" + kdc.jaasConf() + kdc.settings() + "&SERVICENAME=";
            try (Connection c = DriverManager.getConnection(url + SsoKdc.SERVICE);
                 ResultSet rs = c.createStatement().executeQuery("SELECT current_user")) {
                assertTrue(rs.next());
                assertEquals("queen_sso", rs.getString(1));
            }
            SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url + "nosuch/localhost"));
            assertTrue(e.getMessage(), e.getMessage().contains("Server not found in Kerberos database"));
        }
    }
}
