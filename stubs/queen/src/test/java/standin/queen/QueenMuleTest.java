/*
 * Tests one QueenServer, started once on a free port in front of the database named by QUEEN_PG
 * and shared by every test. They drive it through MuleInterface and the static Mule API: login,
 * execute and fetch, prepared plans, threaded fetch, catalog calls, connection attributes, COPY,
 * and kicking a blocked call. Each test opens its own connection and first drops the tables it
 * then creates. The rows helper fetches 100 rows at a time until endOfData_, and row and header
 * decode the returned ByteBuffers.
 */
package standin.queen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltetix.aster.mule.ConnectionContext;
import com.eltetix.aster.mule.CopyMsgUtil;
import com.eltetix.aster.mule.FeatureBitVector;
import com.eltetix.aster.mule.Mule;
import com.eltetix.aster.mule.MuleCopyException;
import com.eltetix.aster.mule.MuleInterface;
import com.eltetix.aster.mule.StatementContext;
import com.eltetix.aster.net.Ref;
import com.eltetix.aster.queen.ClientsErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueenMuleTest {
    static final String USER = env("PGTEST_USER", "tester");
    static final String PASSWORD = env("PGTEST_PASSWORD", "tester");
    static final String DB = env("PGTEST_DB", "testdb");
    static QueenServer server;

    /**
     * An empty variable counts as unset, so PGTEST_USER="" still gives "tester".
     */
    static String env(String name, String dflt) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new QueenServer(0, env("QUEEN_PG", "127.0.0.1:5432"));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    static MuleInterface connect() throws Exception {
        MuleInterface mi = new MuleInterface("127.0.0.1", server.port());
        ok(mi.authenticate(DB, USER, PASSWORD));
        return mi;
    }

    static void ok(ClientsErrorInfo e) {
        assertFalse(e.errStateExists() ? e.errState().errorMsg() : "", MuleInterface.isError(e));
    }

    /** Runs sql and returns its rows; the command tag goes into tag[0] when given. */
    static List<List<String>> rows(MuleInterface mi, ClientsErrorInfo executed, String... tag)
        throws Exception {
        ok(executed);
        List<List<String>> rows = new ArrayList<>();
        Mule.MuleFetchRet f;
        do {
            f = Mule.fetchRet(mi.fetch(100));
            assertTrue(f.errInfo_.errorMsg_, Mule.isSuccess(f.errInfo_));
            for (ByteBuffer r : f.results_) {
                rows.add(row(r));
            }
        } while (!f.endOfData_);
        // f is the last fetch, the one with endOfData_ set, so the tag is the statement's final
        // command status.
        if (tag.length > 0) {
            tag[0] = f.commandStatus_;
        }
        return rows;
    }

    static String run(MuleInterface mi, String sql) throws Exception {
        String[] tag = new String[1];
        rows(mi, mi.execute(sql, null), tag);
        return tag[0];
    }

    // A row: field count, then per field a length (-1 for NULL) and the text bytes.
    static List<String> row(ByteBuffer b) {
        List<String> values = new ArrayList<>();
        int pos = 2;
        // Example: two fields "1" and NULL are short 2, int 1, byte '1', int -1, so pos goes 2, 6,
        // 7, 11. Math.max keeps a -1 length from moving pos backwards.
        for (int i = 0; i < b.getShort(0); i++) {
            int len = b.getInt(pos);
            pos += 4;
            values.add(len < 0 ? null : new String(b.array(), pos, len, StandardCharsets.UTF_8));
            pos += Math.max(len, 0);
        }
        return values;
    }

    // A row header: "name:type OID" per field.
    static List<String> header(ByteBuffer h) {
        List<String> fields = new ArrayList<>();
        int pos = 2;
        for (int i = 0; i < h.getShort(0); i++) {
            int end = pos;
            while (h.get(end) != 0) {
                end++;
            }
            // Each name ends at a zero byte, and the OID is read 7 bytes past that zero. For a
            // name "id" at pos 2, the zero is at 4, the OID is read at 11 and the next field
            // starts at 23.
            fields.add(new String(h.array(), pos, end - pos, StandardCharsets.UTF_8) + ":" + h.getInt(end + 7));
            pos = end + 19;
        }
        return fields;
    }

    static List<String> column(List<List<String>> rows, int i) {
        List<String> values = new ArrayList<>();
        rows.forEach(r -> values.add(r.get(i)));
        return values;
    }

    @Test
    public void authenticate() throws Exception {
        MuleInterface mi = connect();
        assertEquals(" rev:503", mi.getServerReleaseRevision());
        assertEquals(FeatureBitVector.FeatureExists.FEATURE_EXISTS,
                     mi.isFeatureSupportedByBothEndpoints(FeatureBitVector.FeatureSet.TEST_FEATURE));
        mi.disconnect();

        MuleInterface retry = new MuleInterface("127.0.0.1", server.port());
        ClientsErrorInfo e = retry.authenticate(DB, USER, "wrong");
        assertEquals("28P01", e.errState().sqlStateCode());
        assertTrue(e.errState().errorMsg(), e.errState().errorMsg().contains("password authentication failed"));
        ok(retry.authenticate(DB, USER, PASSWORD));
        assertEquals("SELECT 1", run(retry, "SELECT 1"));
        retry.disconnect();

        int closedPort;
        // The socket closes when the try block ends, so nothing should be listening on closedPort
        // when the login below tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        e = new MuleInterface("127.0.0.1", closedPort).authenticate(DB, USER, PASSWORD);
        assertTrue(e.errState().errorMsg().startsWith("Failed to connect to 127.0.0.1"));
    }

    @Test
    public void executeAndFetch() throws Exception {
        MuleInterface mi = connect();
        assertEquals("DROP TABLE", run(mi, "DROP TABLE IF EXISTS queen_execute"));
        assertEquals("CREATE TABLE", run(mi, "CREATE TABLE queen_execute (id int, b bytea, t text)"));
        assertEquals("INSERT 0 2", run(mi, "INSERT INTO queen_execute VALUES (1, '\\x41ff', 'x'), (2, NULL, NULL)"));
        ok(mi.execute("SELECT id, b, t FROM queen_execute ORDER BY id", null));
        Mule.MuleFetchRet f = Mule.fetchRet(mi.fetch(10));
        assertTrue(f.endOfData_);
        assertEquals("SELECT 2", f.commandStatus_);
        assertEquals(List.of("id:23", "b:17", "t:25"), header(f.rowHeader_));
        assertEquals(Arrays.asList("1", "A\\377", "x"), row(f.results_.get(0)));
        assertEquals(Arrays.asList("2", null, null), row(f.results_.get(1)));

        assertEquals(MuleInterface.TransactionState.XACT_STATE_IDLE, mi.transactionState());
        run(mi, "BEGIN");
        assertEquals(MuleInterface.TransactionState.XACT_STATE_INTRANS, mi.transactionState());
        run(mi, "COMMIT");
        assertEquals(MuleInterface.TransactionState.XACT_STATE_IDLE, mi.transactionState());
        mi.disconnect();
    }

    @Test
    public void preparedPlans() throws Exception {
        MuleInterface mi = connect();
        run(mi, "DROP TABLE IF EXISTS queen_prepared");
        run(mi, "CREATE TABLE queen_prepared (id int, name varchar(10))");
        ok(mi.prepare("ins", "INSERT INTO queen_prepared VALUES (?, ?)"));
        assertEquals(List.of(23, 1043), mi.describeParams("ins").paramTypes());
        String[] tag = new String[1];
        rows(mi, mi.execute("ins", new Vector<>(List.of("7", "seven"))), tag);
        assertEquals("INSERT 0 1", tag[0]);

        ok(mi.prepare("sel", "SELECT name FROM queen_prepared WHERE id = ?"));
        Mule.MuleFetchRet d = Mule.fetchRet(mi.describe("sel", true));
        assertEquals(List.of("name:1043"), header(d.rowHeader_));
        assertTrue(d.results_.isEmpty());
        assertEquals(List.of(List.of("seven")), rows(mi, mi.execute("sel", new Vector<>(List.of("7")))));

        assertEquals("26000", mi.execute("nosuch", new Vector<>()).errState().sqlStateCode());
        mi.disconnect();
    }

    @Test(timeout = 30000)
    public void threadedFetch() throws Exception {
        MuleInterface mi = connect();
        ok(mi.execute("SELECT g FROM generate_series(1, 1500) g", null));
        Mule.MuleFetchRet first = Mule.fetchRet(mi.threadedFetch(1000));
        assertEquals(1000, first.results_.size());
        assertFalse(first.endOfData_);
        Mule.MuleFetchRet second = Mule.fetchRet(mi.threadedFetch(1000));
        assertEquals(500, second.results_.size());
        assertEquals(List.of("1500"), row(second.results_.get(499)));
        assertTrue(second.endOfData_);
        assertEquals("SELECT 1500", second.commandStatus_);

        ok(mi.execute("SELECT g FROM generate_series(1, 60000) g", null));
        mi.threadedFetch(1000);
        assertTrue(column(rows(mi, mi.catalogs()), 0).contains(DB));
        // Kicked while it waits for the consumer, the fetcher ends the fetch with an error.
        ok(mi.execute("SELECT g FROM generate_series(1, 60000) g", null));
        mi.threadedFetch(1000);
        Thread fetcher = null;
        // This polls every 50 ms until some thread is WAITING inside waitForCapacityToFetch, so
        // the kick is sent while the fetcher is blocked there.
        while (fetcher == null) {
            Thread.sleep(50);
            fetcher = Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getState() == Thread.State.WAITING
                          && Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("waitForCapacityToFetch")))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        }
        mi.kickMuleFromBlockingOp();
        fetcher.join();
        Mule.MuleFetchRet f;
        do {
            f = Mule.fetchRet(mi.threadedFetch(1000));
        } while (Mule.isSuccess(f.errInfo_) && !f.endOfData_);
        assertEquals("08006", f.errInfo_.sqlState_);
        mi.disconnect();
    }

    @Test
    public void catalog() throws Exception {
        ConnectionContext ctx = Mule.getConnectionContext();
        assertTrue(Mule.isSuccess(Mule.authenticate(ctx, "127.0.0.1", server.port(), DB, USER, PASSWORD)));
        StatementContext sc = Mule.getStatementContext(ctx);
        assertTrue(Mule.isSuccess(Mule.dataTypes(sc)));
        Mule.MuleFetchRet types = Mule.fetch(sc, Integer.MAX_VALUE);
        assertTrue(types.endOfData_);
        assertTrue(types.results_.stream().anyMatch(r -> row(r).equals(List.of("23", "int4", "4"))));
        Mule.deleteStatementContext(sc);

        MuleInterface mi = sc.muleInterface();
        run(mi, "DROP SCHEMA IF EXISTS queen_catalog CASCADE");
        run(mi, "CREATE SCHEMA queen_catalog");
        run(mi, "CREATE TABLE queen_catalog.t (id int PRIMARY KEY, v text)");
        run(mi, "GRANT SELECT (v) ON queen_catalog.t TO PUBLIC");
        run(mi, "CREATE PROCEDURE queen_catalog.p(a int) LANGUAGE sql AS 'SELECT a'");
        assertTrue(column(rows(mi, mi.tableTypes()), 0).contains("TABLE"));
        assertTrue(column(rows(mi, mi.catalogs()), 0).contains(DB));
        assertEquals(List.of("queen_catalog"), column(rows(mi, mi.schemas("", "queen_catalog")), 0));
        assertEquals(List.of("t"), column(rows(mi, mi.relations("", "queen_catalog", "t", null)), 2));
        assertEquals(List.of("id", "v"), column(rows(mi, mi.columns("", "queen_catalog", "t", "")), 3));
        assertEquals(List.of("id"), column(rows(mi, mi.primaryKeys("", "queen_catalog", "t", "")), 3));
        assertEquals(List.of("t_pkey"), column(rows(mi, mi.indexes("", "queen_catalog", "t")), 5));
        assertTrue(column(rows(mi, mi.relationPrivileges("", "queen_catalog", "t")), 5).contains("SELECT"));
        assertTrue(column(rows(mi, mi.columnPrivileges("", "queen_catalog", "t", "v")), 3).contains("v"));
        assertEquals(List.of("p"), column(rows(mi, mi.procedures("", "queen_catalog", "p")), 2));
        assertTrue(column(rows(mi, mi.procedureColumns("", "queen_catalog", "p", "")), 3).contains("a"));
        Mule.disconnect(ctx);
    }

    @Test
    public void connectionAttributes() throws Exception {
        ConnectionContext ctx = Mule.getConnectionContext();
        assertTrue(Mule.isSuccess(Mule.authenticate(ctx, "127.0.0.1", server.port(), DB, USER, PASSWORD)));
        MuleInterface mi = ctx.muleInterface();
        run(mi, "DROP TABLE IF EXISTS queen_attributes");
        run(mi, "CREATE TABLE queen_attributes (id int)");
        Mule.MuleConnectionAttrs attrs = Mule.defaultConnectionAttributes();
        attrs.autoCommit_ = false;
        attrs.transactionIsolation_ = Mule.ConnectionTrxIsolation.SERIALIZABLE;
        assertTrue(Mule.isSuccess(Mule.setConnectionAttributes(ctx, attrs)));
        assertFalse(ctx.autoCommitMode());
        assertEquals(List.of(List.of("serializable")), rows(mi, mi.execute("SHOW transaction_isolation", null)));
        run(mi, "INSERT INTO queen_attributes VALUES (1)");
        run(mi, "ROLLBACK");
        assertEquals(List.of(List.of("0")), rows(mi, mi.execute("SELECT count(*) FROM queen_attributes", null)));
        run(mi, "COMMIT");

        attrs = Mule.defaultConnectionAttributes();
        attrs.accessMode_ = Mule.ConnectionAccessMode.READ_ONLY;
        assertTrue(Mule.isSuccess(Mule.setConnectionAttributes(ctx, attrs)));
        assertEquals("25006", mi.execute("INSERT INTO queen_attributes VALUES (2)", null).errState().sqlStateCode());
        Mule.disconnect(ctx);
    }

    static final String EARLIER_COPY_EXCEPTION = "rO0ABXNyAChjb20uZWx0ZXRpeC5hc3Rlci5tdWxlLk11bGVDb3B5RXhjZXB0aW9uAAAAAAAAAAECAAB4cgATamF2YS5sYW5nLkV4Y2VwdGlvbtD9Hz4aOxzEAgAAeHIAE2phdmEubGFuZy5UaHJvd2FibGXVxjUnOXe4ywMABEwABWNhdXNldAAVTGphdmEvbGFuZy9UaHJvd2FibGU7TAANZGV0YWlsTWVzc2FnZXQAEkxqYXZhL2xhbmcvU3RyaW5nO1sACnN0YWNrVHJhY2V0AB5bTGphdmEvbGFuZy9TdGFja1RyYWNlRWxlbWVudDtMABRzdXBwcmVzc2VkRXhjZXB0aW9uc3QAEExqYXZhL3V0aWwvTGlzdDt4cHEAfgAHdAAcQ09QWSBJTiBmYWlsZWQgb24gdGhlIHNlcnZlcnVyAB5bTGphdmEubGFuZy5TdGFja1RyYWNlRWxlbWVudDsCRio8PP0iOQIAAHhwAAAAAHNyAB9qYXZhLnV0aWwuQ29sbGVjdGlvbnMkRW1wdHlMaXN0ergXtDynnt4CAAB4cHg=";

    static String copyOut(MuleInterface mi, Ref<Integer> ret) throws Exception {
        StringBuilder out = new StringBuilder();
        // The loop ends when ret turns negative, which leaves COPY_DONE or COPY_FAIL in ret for
        // the caller to check.
        for (ByteBuffer b = mi.recvDataStrm(ret); ret.val() >= 0; b = mi.recvDataStrm(ret)) {
            out.append(new String(b.array(), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    @Test
    public void copy() throws Exception {
        MuleInterface mi = connect();
        run(mi, "DROP TABLE IF EXISTS queen_copy");
        run(mi, "CREATE TABLE queen_copy (id int, v text)");
        ok(mi.execute("COPY queen_copy\nFROM STDIN", null));
        mi.sendDataStrm(ByteBuffer.wrap("1\ta\n".getBytes(StandardCharsets.UTF_8)));
        mi.sendDataStrm(ByteBuffer.wrap("2\tb\n".getBytes(StandardCharsets.UTF_8)));
        mi.sendEndDataStrm(true);
        assertEquals("COPY 2", Mule.fetchRet(mi.fetch(1)).commandStatus_);
        assertEquals(List.of(List.of("2")), rows(mi, mi.execute("SELECT count(*) FROM queen_copy", null)));
        ok(mi.execute("COPY queen_copy FROM STDIN", null));
        mi.sendDataStrm(ByteBuffer.wrap("x\ta\n".getBytes(StandardCharsets.UTF_8)));
        try {
            mi.sendEndDataStrm(true);
            fail();
        } catch (MuleCopyException expected) {
            // written by an earlier run, it reads back in this one
            byte[] earlier = Base64.getDecoder().decode(EARLIER_COPY_EXCEPTION);
            assertEquals(expected.getMessage(),
                         ((Exception) new ObjectInputStream(new ByteArrayInputStream(earlier)).readObject()).getMessage());
        }
        assertEquals("22P02", Mule.fetchRet(mi.fetch(1)).errInfo_.sqlState_);

        Ref<Integer> ret = new Ref<>(0);
        ok(mi.execute("COPY queen_copy TO STDOUT", null));
        assertEquals("1\ta\n2\tb\n", copyOut(mi, ret));
        assertEquals(CopyMsgUtil.COPY_DONE, (int) ret.val());

        // At g = 3 the divisor is zero, so the copy fails partway with 22012.
        ok(mi.execute("COPY (SELECT 1 / (3 - g) FROM generate_series(1, 5) g) TO STDOUT", null));
        copyOut(mi, ret);
        assertEquals(CopyMsgUtil.COPY_FAIL, (int) ret.val());
        Mule.MuleFetchRet f = Mule.fetchRet(mi.fetch(1));
        assertEquals("22012", f.errInfo_.sqlState_);
        assertEquals("42P01", mi.execute("COPY queen_nosuch FROM STDIN", null).errState().sqlStateCode());
        assertEquals(List.of(List.of("1")), rows(mi, mi.execute("SELECT 1", null)));
        mi.disconnect();
    }

    @Test
    public void systemInfoDiscardDisconnectKick() throws Exception {
        ConnectionContext ctx = Mule.getConnectionContext();
        assertTrue(Mule.isSuccess(Mule.authenticate(ctx, "127.0.0.1", server.port(), DB, USER, PASSWORD)));
        Mule.MuleSystemInfo info = Mule.getSystemInfo(ctx);
        assertEquals("PostgreSQL", info.databaseName_);
        assertTrue(info.databaseVersion_, info.databaseVersion_.matches("\\d+.*"));

        MuleInterface mi = ctx.muleInterface();
        ok(mi.execute("SELECT g FROM generate_series(1, 10) g", null));
        assertEquals(2, Mule.fetchRet(mi.fetch(2)).results_.size());
        ok(mi.discardFetchResults());
        Mule.MuleFetchRet after = Mule.fetchRet(mi.fetch(2));
        assertTrue(after.endOfData_ && after.results_.isEmpty());

        Thread kicker = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            mi.kickMuleFromBlockingOp();
        });
        kicker.start();
        long start = System.nanoTime();
        assertTrue(MuleInterface.isError(mi.execute("SELECT pg_sleep(2)", null)));
        // Finishing in under 1500 ms shows that the kick cut pg_sleep(2) short. The SELECT 1 that
        // follows shows the connection still works.
        assertTrue((System.nanoTime() - start) / 1000000 < 1500);
        assertEquals(List.of(List.of("1")), rows(mi, mi.execute("SELECT 1", null)));

        Mule.disconnect(ctx);
        assertFalse(mi.isConnected());
    }
}
