// Stand-in for the nCluster queen server: one client connection, its Mule RPCs run on PostgreSQL.
package standin.queen;

import com.eltetix.aster.mule.FeatureBitVector;
import com.eltetix.aster.mule.MuleInterface;
import com.eltetix.aster.net.ProtocolMessage;
import com.eltetix.aster.net.Rpc;
import com.eltetix.aster.net.SyncRpcClientOnHttp;
import com.eltetix.aster.queen.AuthMsgType;
import com.eltetix.aster.queen.ClientsAuthMsg;
import com.eltetix.aster.queen.ClientsAuthRet;
import com.eltetix.aster.queen.ClientsCatalogMsg;
import com.eltetix.aster.queen.ClientsColumnMsg;
import com.eltetix.aster.queen.ClientsConnectionAttrMsg;
import com.eltetix.aster.queen.ClientsConstraintMsg;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.postgresql.PGConnection;
import org.postgresql.copy.CopyIn;
import org.postgresql.copy.CopyManager;
import org.postgresql.copy.CopyOut;
import org.postgresql.util.PSQLException;
import org.postgresql.util.ServerErrorMessage;

/**
 * Serves one client: after its 'Z' byte, HTTP POSTs to /ClientsRpcService/METHOD whose bodies are
 * serialized requests, each answered with 200 (Ok) or 422 (AppError) and the serialized response,
 * a fetch's rows appended. COPY IN/OUT messages follow the execute response on the raw stream.
 * The client logs in to PostgreSQL as itself; statements run on that connection with text results
 * and bytea in escape format, so row headers and rows are PostgreSQL's own.
 */
final class Session implements Runnable {

    private static final ClientsRpcService SERVICE = ClientsRpcService.clientStub(null);
    // The client's own rule for telling COPY statements apart, so both ends agree.
    private static final MuleInterface COPY_RULE = new MuleInterface("", 0);
    private static final Pattern SESSION_SETTING = Pattern.compile(
        "\\s*SET\\s+SESSION\\s+(ENABLE_BACKSLASH_ESCAPES|ENABLE_QUOTED_IDENTIFIERS)\\s*=\\s*'(on|off)'\\s*;?\\s*",
        Pattern.CASE_INSENSITIVE);
    private static final Set<String> CREATE_MODIFIERS =
        Set.of("OR", "REPLACE", "UNIQUE", "TEMP", "TEMPORARY", "UNLOGGED", "GLOBAL", "LOCAL");
    private static final int[] ISOLATION = {Connection.TRANSACTION_READ_UNCOMMITTED,
        Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ,
        Connection.TRANSACTION_SERIALIZABLE};

    private record Plan(String sql, PreparedStatement ps, MuleInterface.CopyMode mode) {}

    Session(Socket sock, String pgAddress) {
        sock_ = sock;
        pgAddress_ = pgAddress;
    }

    Session(Socket sock, String pgAddress, Security security) {
        this(sock, pgAddress);
        security_ = security;
    }

    @Override
    public void run() {
        try (Socket sock = sock_) {
            // 'Z' is read unbuffered: TLS, when served, starts right after it.
            if (sock.getInputStream().read() != 'Z') {
                return;
            }
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            if (security_.tls()) {
                SSLSocket ssl = security_.startTls(sock);
                in = ssl.getInputStream();
                out = security_.encryptReplies() ? ssl.getOutputStream() : out;
            }
            in_ = new DataInputStream(new BufferedInputStream(in));
            out_ = new DataOutputStream(new BufferedOutputStream(out));
            while (serveOne()) {
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            closeResult();
            if (pg_ != null) {
                try {
                    pg_.close();
                } catch (SQLException e) {
                    // already gone
                }
            }
        }
    }

    // ---- HTTP framing ----

    private boolean serveOne() throws IOException {
        String requestLine = readLine();
        if (requestLine == null) {
            return false;
        }
        int length = 0;
        for (String h = readLine(); h != null && !h.isEmpty(); h = readLine()) {
            int colon = h.indexOf(':');
            if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(h.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        in_.readFully(body);
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        String method = path.substring(path.lastIndexOf('/') + 1);
        Rpc<?, ?> rpc;
        try {
            if (!path.equals("/" + ClientsRpcService.SERVICE_NAME + "/" + method)) {
                throw new NoSuchMethodException(path);
            }
            rpc = (Rpc<?, ?>) ClientsRpcService.class.getMethod(method + "AllocateRpc").invoke(SERVICE);
            rpc.request().deSerialize(body);
        } catch (NoSuchMethodException e) {
            respond(404, "Not Found", ("No RPC at " + path).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (ReflectiveOperationException | ProtocolMessage.InvalidInput e) {
            respond(400, "Bad Request", ("Invalid " + method + " request").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        appError_ = false;
        payload_ = null;
        try {
            handle(method, rpc.request(), rpc.response());
        } catch (SQLException e) {
            fail(rpc.response(), e);
        } catch (RuntimeException e) {
            respond(500, "Internal Server Error", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            reply.write(rpc.response().serialize());
        } catch (ProtocolMessage.InvalidInput e) {
            respond(500, "Internal Server Error", "Unserializable response".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (payload_ != null) {
            reply.write(payload_);
        }
        if (appError_) {
            respond(SyncRpcClientOnHttp.APP_ERROR_STATUS, "Application Error", reply.toByteArray());
        } else {
            respond(SyncRpcClientOnHttp.OK_STATUS, "OK", reply.toByteArray());
        }
        if (copyIn_ != null) {
            copyIn();
        } else if (copyOut_ != null) {
            copyOut();
        }
        return true;
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in_.read(); b != '\n'; b = in_.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private void respond(int status, String reason, byte[] body) throws IOException {
        out_.write(("HTTP/1.1 " + status + " " + reason + "\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out_.write(body);
        out_.flush();
    }

    // ---- RPCs ----

    private void handle(String method, ProtocolMessage req, ProtocolMessage resp)
        throws SQLException, IOException {
        if (method.equals("authenticate")) {
            authenticate((ClientsAuthMsg) req, (ClientsAuthRet) resp);
            return;
        }
        if (pg_ == null) {
            throw new SQLException("Not logged in", "08003");
        }
        switch (method) {
            case "prepare" -> prepare((ClientsPrepareMsg) req);
            case "execute" -> execute((ClientsExecMsg) req);
            case "fetch" -> fetch((ClientsFetchMsg) req, (ClientsFetchRet) resp);
            case "describeParameters" -> describeParameters((ClientsPlanMsg) req, (ClientsDescribeParams) resp);
            case "discardFetchResults" -> closeResult();
            case "connectionAttrs" -> connectionAttrs((ClientsConnectionAttrMsg) req);
            case "systemInfo" -> {
                DatabaseMetaData md = pg_.getMetaData();
                ((ClientsSystemInfo) resp).databaseNameIs(md.getDatabaseProductName());
                ((ClientsSystemInfo) resp).databaseVersionIs(md.getDatabaseProductVersion());
            }
            case "dataTypes" -> {
                closeResult();
                stmt_ = pg_.createStatement();
                result(stmt_.executeQuery("SELECT oid, typname, typlen FROM pg_type ORDER BY oid"));
            }
            default -> catalog(method, req, pg_.getMetaData());
        }
    }

    private void authenticate(ClientsAuthMsg m, ClientsAuthRet r) throws SQLException {
        if (m.authMsgType() == AuthMsgType.CRED_NONE) {
            user_ = m.authData().userInfo().userName();
            db_ = m.authData().userInfo().dbName();
            r.expectedAuthTypeIs(security_.kerberos() ? AuthMsgType.CRED_GSS : AuthMsgType.CRED_PASSWD);
            r.muleProtocolVersionMajorIs(1);
            r.muleProtocolVersionMinorIs(1);
            r.muleReleaseNumberMajorIs(5);
            r.muleReleaseNumberMinorIs(0);
            r.muleReleaseNumberSubMinorIs(3);
            r.muleReleaseRevNumberIs(1);
            new FeatureBitVector(null).pushLocalFeature(r.muleFeatureVectorMutable());
            return;
        }
        String role = null;
        if (m.authMsgType() == AuthMsgType.CRED_GSS && security_.kerberos() && user_ != null) {
            role = security_.acceptGss(m.authData().auxAuthInfo());
        } else if (m.authMsgType() != AuthMsgType.CRED_PASSWD || user_ == null) {
            throw new SQLException("This server accepts password logins only", "28000");
        }
        Properties props = new Properties();
        props.setProperty("user", role == null ? user_ : security_.pgUser());
        props.setProperty("password", role == null ? m.authData().auxAuthInfo() : security_.pgPassword());
        props.setProperty("binaryTransfer", "false");
        props.setProperty("readOnlyMode", "always");
        props.setProperty("ApplicationName", "queen stand-in");
        pg_ = DriverManager.getConnection("jdbc:postgresql://" + pgAddress_ + "/"
                                          + URLEncoder.encode(db_, StandardCharsets.UTF_8), props);
        try (Statement st = pg_.createStatement()) {
            st.execute("SET bytea_output = 'escape'");
        }
        if (role != null) {
            // The Kerberos user's SQL runs as its role.
            try (PreparedStatement ps = pg_.prepareStatement("SELECT set_config('role', ?, false)")) {
                ps.setString(1, role);
                ps.execute();
            } catch (SQLException e) {
                pg_.close();
                pg_ = null;
                throw e;
            }
        }
    }

    private void prepare(ClientsPrepareMsg m) throws SQLException {
        MuleInterface.CopyMode mode = COPY_RULE.isCopyStatement(m.statement());
        PreparedStatement ps = null;
        if (mode == MuleInterface.CopyMode.COPY_NONE) {
            ps = pg_.prepareStatement(m.statement());
            try {
                ps.getParameterMetaData();   // has the server parse it now
            } catch (SQLException e) {
                ps.close();
                throw e;
            }
        }
        Plan old = plans_.put(m.planName(), new Plan(m.statement(), ps, mode));
        if (old != null && old.ps() != null) {
            old.ps().close();
        }
    }

    private Plan plan(String name) throws SQLException {
        Plan plan = plans_.get(name);
        if (plan == null) {
            throw new SQLException("prepared statement \"" + name + "\" does not exist", "26000");
        }
        return plan;
    }

    private void execute(ClientsExecMsg m) throws SQLException {
        closeResult();
        boolean isPlan = m.type() == ClientsExecMsg.StatementType.PlanName;
        Plan plan = isPlan ? plan(m.statement()) : null;
        String sql = isPlan ? plan.sql() : m.statement();
        if (m.execMode() == ClientsExecMsg.ExecutionMode.MetadataOnly) {
            PreparedStatement ps = isPlan ? plan.ps() : pg_.prepareStatement(sql);
            try {
                ResultSetMetaData md = ps == null ? null : ps.getMetaData();
                header_ = md == null ? null : header(md);
            } finally {
                if (!isPlan) {
                    ps.close();
                }
            }
            return;
        }
        if (!isPlan && SESSION_SETTING.matcher(sql).matches()) {
            tag_ = "SET";   // nCluster settings PostgreSQL does not have
            return;
        }
        MuleInterface.CopyMode mode = isPlan ? plan.mode() : COPY_RULE.isCopyStatement(sql);
        if (mode == MuleInterface.CopyMode.COPY_IN) {
            copyIn_ = copyManager().copyIn(sql);
            return;
        }
        if (mode == MuleInterface.CopyMode.COPY_OUT) {
            copyOut_ = copyManager().copyOut(sql);
            return;
        }
        Statement st;
        if (isPlan) {
            PreparedStatement ps = plan.ps();
            ps.clearParameters();
            for (int i = 0; i < m.params().size(); i++) {
                ps.setObject(i + 1, m.params().get(i), Types.OTHER);
            }
            st = ps;
        } else {
            st = stmt_ = pg_.createStatement();
        }
        if (isPlan ? ((PreparedStatement) st).execute() : st.execute(sql)) {
            result(st.getResultSet());
        } else {
            tag_ = tag(sql, st.getUpdateCount());
        }
    }

    private void fetch(ClientsFetchMsg m, ClientsFetchRet r) throws SQLException, IOException {
        r.endOfDataIs(true);
        if (pendingError_ != null) {
            SQLException e = pendingError_;
            pendingError_ = null;
            throw e;
        }
        r.responseSchemaIs(header_ == null ? new byte[0] : header_);
        if (rs_ == null) {
            r.commandStatusIs(tag_ == null ? "" : tag_);
            closeResult();
            return;
        }
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(rows);
        int columns = rs_.getMetaData().getColumnCount();
        int n = 0;
        try {
            for (; n < m.rows() && rs_.next(); n++) {
                out.writeShort(columns);
                for (int i = 1; i <= columns; i++) {
                    String value = rs_.getString(i);
                    if (value == null) {
                        out.writeInt(-1);
                    } else {
                        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                        out.writeInt(bytes.length);
                        out.write(bytes);
                    }
                }
            }
        } catch (SQLException e) {
            closeResult();
            throw e;
        }
        rowCount_ += n;
        payload_ = rows.toByteArray();
        if (n < m.rows()) {
            r.commandStatusIs("SELECT " + rowCount_);
            closeResult();
        } else {
            r.endOfDataIs(false);
        }
    }

    private void describeParameters(ClientsPlanMsg m, ClientsDescribeParams r) throws SQLException {
        Plan plan = plan(m.planName());
        if (plan.ps() != null) {
            for (int oid : (int[]) field(plan.ps().getParameterMetaData(), "oids")) {
                r.paramTypesMutable().add(oid);
            }
        }
    }

    private void connectionAttrs(ClientsConnectionAttrMsg m) throws SQLException {
        // Only what changes is applied, so unchanged attributes may be sent again inside a
        // transaction.
        pg_.setAutoCommit(m.autoCommit());
        int isolation = ISOLATION[m.transactionIsolation().ordinal()];
        if (pg_.getTransactionIsolation() != isolation) {
            pg_.setTransactionIsolation(isolation);
        }
        boolean readOnly = m.accessMode() == ClientsConnectionAttrMsg.AccessMode.READ_ONLY;
        if (pg_.isReadOnly() != readOnly) {
            pg_.setReadOnly(readOnly);
        }
    }

    private void catalog(String method, ProtocolMessage req, DatabaseMetaData md) throws SQLException {
        closeResult();
        switch (method) {
            case "relationTypes" -> result(md.getTableTypes());
            case "catalogs" -> result(md.getCatalogs());
            case "schemas" -> {
                ClientsSchemaMsg m = (ClientsSchemaMsg) req;
                result(md.getSchemas(any(m.catalogName()), any(m.schemaName())));
            }
            case "relations" -> {
                ClientsRelationMsg m = (ClientsRelationMsg) req;
                String[] types = m.types().isEmpty() ? null : m.types().stream()
                    .map(t -> t.name().replace('_', ' ')).toArray(String[]::new);
                result(md.getTables(any(m.catalogName()), any(m.schemaName()), any(m.relationName()), types));
            }
            case "columns" -> {
                ClientsColumnMsg m = (ClientsColumnMsg) req;
                result(md.getColumns(any(m.catalogName()), any(m.schemaName()),
                                     any(m.relationName()), any(m.columnName())));
            }
            case "constraints" -> {
                ClientsConstraintMsg m = (ClientsConstraintMsg) req;
                result(md.getPrimaryKeys(any(m.catalogName()), any(m.schemaName()), any(m.relationName())));
            }
            case "indexes" -> {
                ClientsIndexMsg m = (ClientsIndexMsg) req;
                result(md.getIndexInfo(any(m.catalogName()), any(m.schemaName()), any(m.relationName()),
                                       false, true));
            }
            case "relationPrivileges" -> {
                ClientsRelationMsg m = (ClientsRelationMsg) req;
                result(md.getTablePrivileges(any(m.catalogName()), any(m.schemaName()), any(m.relationName())));
            }
            case "columnPrivileges" -> {
                ClientsColumnMsg m = (ClientsColumnMsg) req;
                result(md.getColumnPrivileges(any(m.catalogName()), any(m.schemaName()),
                                              any(m.relationName()), any(m.columnName())));
            }
            case "procedures" -> {
                ClientsProcedureMsg m = (ClientsProcedureMsg) req;
                result(md.getProcedures(any(m.catalogName()), any(m.schemaName()), any(m.procedureName())));
            }
            case "procedureColumns" -> {
                ClientsProcedureColumnMsg m = (ClientsProcedureColumnMsg) req;
                result(md.getProcedureColumns(any(m.catalogName()), any(m.schemaName()),
                                              any(m.procedureName()), any(m.procedureColumn())));
            }
            default -> throw new IllegalStateException("No handler for " + method);
        }
    }

    // ---- COPY, on the raw stream after the execute response ----

    private void copyIn() throws IOException {
        CopyIn copy = copyIn_;
        copyIn_ = null;
        out_.write('G');
        writeCopyFormats(copy.getFormat(), copy.getFieldCount(), copy::getFieldFormat);
        SQLException failure = null;
        long rows = 0;
        while (true) {
            int type = in_.read();
            byte[] data = new byte[in_.readInt() - 4];
            in_.readFully(data);
            if (type == 'd') {
                if (failure == null) {
                    try {
                        copy.writeToCopy(data, 0, data.length);
                    } catch (SQLException e) {
                        failure = e;
                    }
                }
                continue;
            }
            if (failure == null && type == 'c') {
                try {
                    rows = copy.endCopy();
                } catch (SQLException e) {
                    failure = e;
                }
            } else if (failure == null) {
                failure = new SQLException("COPY from stdin failed: ended by the client", "57014");
            }
            break;
        }
        if (copy.isActive()) {
            try {
                copy.cancelCopy();
            } catch (SQLException e) {
                // the failure is already recorded
            }
        }
        out_.write(failure == null ? 'C' : 'E');
        out_.writeInt(4);
        out_.flush();
        pendingError_ = failure;
        tag_ = "COPY " + rows;
    }

    private void copyOut() throws IOException {
        CopyOut copy = copyOut_;
        copyOut_ = null;
        out_.write('H');
        writeCopyFormats(copy.getFormat(), copy.getFieldCount(), copy::getFieldFormat);
        try {
            for (byte[] row = copy.readFromCopy(); row != null; row = copy.readFromCopy()) {
                out_.write('d');
                out_.writeInt(row.length + 4);
                out_.write(row);
            }
            out_.write('c');
            out_.writeInt(4);
            out_.write('C');
            out_.writeInt(4);
            tag_ = "COPY " + copy.getHandledRowCount();
        } catch (SQLException e) {
            // The CopyFail carries the error's text; the error itself follows with the next fetch.
            byte[] text = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            out_.write('f');
            out_.writeInt(4 + text.length);
            out_.write(text);
            out_.write('E');
            out_.writeInt(4);
            pendingError_ = e;
        }
        out_.flush();
    }

    // Length, overall format (1 byte), field count and each field's format (2 bytes each).
    private void writeCopyFormats(int format, int fields, java.util.function.IntUnaryOperator fieldFormat)
        throws IOException {
        out_.writeInt(4 + 1 + 2 + 2 * fields);
        out_.write(format);
        out_.writeShort(fields);
        for (int i = 0; i < fields; i++) {
            out_.writeShort(fieldFormat.applyAsInt(i));
        }
        out_.flush();
    }

    private CopyManager copyManager() throws SQLException {
        return pg_.unwrap(PGConnection.class).getCopyAPI();
    }

    // ---- results ----

    private void result(ResultSet rs) throws SQLException {
        rs_ = rs;
        header_ = header(rs.getMetaData());
    }

    private void closeResult() {
        try {
            if (rs_ != null) {
                rs_.close();
            }
            if (stmt_ != null) {
                stmt_.close();
            }
        } catch (SQLException e) {
            // nothing left to release
        }
        rs_ = null;
        stmt_ = null;
        header_ = null;
        tag_ = null;
        rowCount_ = 0;
        pendingError_ = null;
    }

    // PostgreSQL's row description, from the fields the driver received.
    private static byte[] header(ResultSetMetaData md) throws SQLException {
        org.postgresql.core.Field[] fields = (org.postgresql.core.Field[]) field(md, "fields");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(fields.length);
            for (org.postgresql.core.Field f : fields) {
                out.write(f.getColumnLabel().getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.writeInt(f.getTableOid());
                out.writeShort(f.getPositionInTable());
                out.writeInt(f.getOID());
                out.writeShort(f.getLength());
                out.writeInt(f.getMod());
                out.writeShort(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // The driver keeps type OIDs and modifiers in non-public fields.
    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No field " + name + " in " + o.getClass());
    }

    /**
     * JDBC does not pass on PostgreSQL's command tag, so it is rebuilt from the statement's leading
     * keywords and the update count. The end of a transaction is reported as END or ABORT, the
     * tags MuleInterface follows the transaction state by.
     */
    static String tag(String sql, long count) {
        String[] w = sql.trim().replaceFirst("^\\(\\s*", "").toUpperCase(Locale.ROOT).split("[\\s;(]+");
        switch (w[0]) {
            case "INSERT":
                return "INSERT 0 " + count;
            case "UPDATE": case "DELETE": case "MERGE": case "COPY": case "FETCH": case "MOVE":
                return w[0] + " " + count;
            case "SELECT": case "WITH": case "VALUES":
                return "SELECT " + count;
            case "COMMIT": case "END":
                return "END";
            case "ROLLBACK": case "ABORT":
                return w.length > 1 && w[1].equals("TO") ? "ROLLBACK" : "ABORT";
            case "START":
                return "START TRANSACTION";
            case "TRUNCATE":
                return "TRUNCATE TABLE";
            case "CREATE": case "DROP": case "ALTER":
                for (int i = 1; i < w.length; i++) {
                    if (!CREATE_MODIFIERS.contains(w[i])) {
                        return w[0] + " " + w[i];
                    }
                }
                return w[0];
            default:
                return w[0];
        }
    }

    private static String any(String name) {
        return name.isEmpty() ? null : name;
    }

    private void fail(ProtocolMessage resp, SQLException e) {
        ClientsErrorInfo errInfo;
        if (resp instanceof ClientsErrorInfo info) {
            errInfo = info;
        } else if (resp instanceof ClientsFetchRet ret) {
            errInfo = ret.errInfoMutable();
        } else if (resp instanceof ClientsDescribeParams ret) {
            errInfo = ret.errInfoMutable();
        } else if (resp instanceof ClientsSystemInfo ret) {
            errInfo = ret.errInfoMutable();
        } else {
            errInfo = ((ClientsAuthRet) resp).errInfoMutable();
        }
        ClientsErrorState state = errInfo.errStateMutable();
        ServerErrorMessage server = e instanceof PSQLException p ? p.getServerErrorMessage() : null;
        state.errorMsgIs(server != null && server.getMessage() != null ? server.getMessage()
                         : String.valueOf(e.getMessage()));
        state.sqlStateCodeIs(e.getSQLState() != null ? e.getSQLState() : "XX000");
        state.severityIs(server != null && server.getSeverity() != null ? server.getSeverity() : "ERROR");
        state.detailIs(server != null && server.getDetail() != null ? server.getDetail() : "");
        appError_ = true;
    }

    private final Socket sock_;
    private final String pgAddress_;
    private Security security_ = new Security();
    private DataInputStream in_;
    private DataOutputStream out_;
    private String user_;
    private String db_;
    private Connection pg_;
    private final Map<String, Plan> plans_ = new HashMap<>();
    // The pending result of the last execute or catalog call, and the reply being built.
    private Statement stmt_;
    private ResultSet rs_;
    private byte[] header_;
    private String tag_;
    private long rowCount_;
    private SQLException pendingError_;
    private CopyIn copyIn_;
    private CopyOut copyOut_;
    private boolean appError_;
    private byte[] payload_;
}
