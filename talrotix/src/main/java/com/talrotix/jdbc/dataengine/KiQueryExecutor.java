/*
 * Runs one SQL text against MidaDex once for each set of parameter values and collects one result
 * per set: a result set when rows come back, otherwise an update count. When the connection's
 * key-lookup flag is on, execute first tries to read the text as a single-table SELECT * with an
 * AND of simple filters. If KiRecordRetriever accepts it, every parameter set is answered through
 * a RecordRetriever instead. Parameter metadata is fixed when the executor is built. Each execute
 * clears the results field that getResults returns.
 */
package com.talrotix.jdbc.dataengine;

import com.midadex.GenericRecord;
import com.midadex.MidaDexException;
import com.midadex.RecordRetriever;
import com.midadex.protocol.ExecuteSqlResponse;
import com.midadex.protocol.ShowTableResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.support.IWarningListener;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one SQL statement on MidaDex, once per execution context. With UseKeyLookup set, a
 * "SELECT * FROM table WHERE ..." whose WHERE is an AND of column-operator-value filters is
 * answered by key lookups when KiRecordRetriever finds it valid; otherwise its warning is posted
 * and the query runs as plain SQL.
 */
public class KiQueryExecutor implements IQueryExecutor
{
    /**
     * Must match the whole text, ignoring case and across lines. Group 1 is the table, with at
     * most one dotted prefix, and group 2 is the WHERE text without a trailing semicolon. For
     * example, "select * from orders where id = ? and region = 'EU';" gives "orders" and "id = ?
     * and region = 'EU'".
     */
    private static final Pattern KEY_LOOKUP_QUERY =
        Pattern.compile("(?is)\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+(?:\\.\\w+)?)\\s+WHERE\\s+(.+?)\\s*;?\\s*");
    /**
     * Matches one filter. Group 1 is a plain or double-quoted column, group 2 the operator, and
     * group 3 either a ? marker, a single-quoted string with '' escapes, or a bare signed number
     * or word.
     */
    private static final Pattern FILTER = Pattern.compile(
        "(?is)\\s*(\\w+|\"[^\"]+\")\\s*(<=|>=|<>|!=|=|<|>)\\s*(\\?|'(?:[^']|'')*'|[-+]?[\\w.]+)\\s*");

    private final KiConnection m_connection;
    private final String m_sql;
    private final ArrayList<ParameterMetadata> m_parameters = new ArrayList<ParameterMetadata>();
    private final ExecutionResults m_results = new ExecutionResults();

    public KiQueryExecutor(KiConnection connection, String sql)
    {
        m_connection = connection;
        m_sql = sql;
        // Each parameter is declared VARCHAR and numbered from 1.
        for (int i = 0; i < countParameters(sql); i++) {
            m_parameters.add(new ParameterMetadata(i + 1, TypeMetadata.createTypeMetadata(Types.VARCHAR)));
        }
    }

    /** Counts the ? markers outside quoted text. */
    private static int countParameters(String sql)
    {
        int count = 0;
        // Holds the open quote character, or 0 outside quotes. A doubled '' closes and reopens the
        // quote, so in "'it''s ?'" the marker is not counted.
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '?') {
                count++;
            }
        }
        return count;
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters()
    {
        return m_parameters;
    }

    @Override
    public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_connection.getConnectionLog(), contexts, warningListener);
        // Cleared first so that results of an earlier execute on this executor are not returned
        // again.
        m_results.clear();
        try {
            // A false return means nothing was added to m_results, so the plain SQL path below
            // starts from an empty list.
            if (m_connection.useKeyLookup() && executeKeyLookup(contexts, warningListener)) {
                return;
            }
            Iterator<ExecutionContext> it = contexts.contextIterator();
            while (it.hasNext()) {
                List<Object> values = new ArrayList<Object>();
                for (ParameterInputValue input : it.next().getInputs()) {
                    // SQL NULL inputs are passed as null and other inputs as the SDK's object for
                    // the value, in parameter order.
                    values.add(input.isNull() ? null : input.getData().getObject());
                }
                ExecuteSqlResponse response = m_connection.getMidaDex().executeSql(m_sql, values);
                m_results.add(response.hasResults()
                    ? new ExecutionResult(new KiResultSet(m_connection, response))
                    : new ExecutionResult(response.getCountAffected()));
            }
        } catch (ErrorException e) {
            // Errors already of the SDK's type pass through unchanged. Anything else, including
            // MidaDex failures, is logged and rethrown with only its own message.
            throw e;
        } catch (Exception e) {
            LogUtilities.logError(e, m_connection.getConnectionLog());
            KiDriver.throwGeneralException(KiDriver.extractMessage(e, false));
        }
    }

    /**
     * Answers the query by key lookups when it has the form and KiRecordRetriever finds it valid.
     * @return false when the query must run as plain SQL
     */
    private boolean executeKeyLookup(ExecutionContexts contexts, IWarningListener warningListener)
        throws Exception
    {
        Matcher query = KEY_LOOKUP_QUERY.matcher(m_sql);
        if (!query.matches()) {
            return false;
        }
        Map<String, String> expressions = new LinkedHashMap<String, String>();
        Map<String, Integer> queryParameters = new LinkedHashMap<String, Integer>();
        // The split is on AND with whitespace around it. A quoted value containing " and " is cut
        // apart; its pieces then fail FILTER and the query falls back to plain SQL, as OR and
        // other constructs do.
        for (String filter : query.group(2).split("(?i)\\s+AND\\s+")) {
            Matcher m = FILTER.matcher(filter);
            if (!m.matches()) {
                return false;
            }
            // Quoted names lose their quotes but keep their case, while unquoted names are
            // lowercased. So Region and "Region" give different keys.
            String column = m.group(1).startsWith("\"") ? m.group(1).replace("\"", "") : m.group(1).toLowerCase();
            if (m.group(3).equals("?")) {
                // Each ? filter gets the number of ? columns recorded before it. "id = ? and
                // region = 'EU' and day > ?" gives id→0 and day→1, matching the statement's
                // parameter order because this form has no marker outside the WHERE.
                queryParameters.put(column, queryParameters.size());
            }
            // Stored as operator and value text, such as region→"= 'EU'". A column named twice
            // keeps only its last filter.
            expressions.put(column, m.group(2) + " " + m.group(3));
        }
        String table = query.group(1);
        ShowTableResponse shown;
        try {
            shown = m_connection.getMidaDex().showTable(table);
        } catch (MidaDexException e) {
            // A table the server cannot describe is left to the plain SQL path, which then reports
            // its own error.
            return false;
        }
        List<String> warnings = new ArrayList<String>();
        if (!KiRecordRetriever.ValidForRecordRetriever(expressions, shown.getType(),
            shown.getAttributeIndexedColumns(), shown.isReplicated(), m_connection, warnings)) {
            // The validator's warnings are posted only when it refuses the lookup, just before the
            // plain SQL path runs.
            for (String warning : warnings) {
                warningListener.postWarning(warning);
            }
            return false;
        }
        RecordRetriever<GenericRecord> retriever =
            new RecordRetriever<GenericRecord>(m_connection.getMidaDex(), table, shown.getType());
        // Each result set produced for the execution contexts becomes one execution result, in the
        // order returned.
        for (IResultSet rs : KiRecordRetriever.recordRetrieverResults(retriever, expressions, queryParameters,
            contexts, m_connection, shown.getType(), shown.isReplicated())) {
            m_results.add(new ExecutionResult(rs));
        }
        return true;
    }

    @Override
    public ExecutionResults getResults()
    {
        return m_results;
    }

    @Override
    public void cancelExecute()
    {
    }

    @Override
    public void close()
    {
    }
}
