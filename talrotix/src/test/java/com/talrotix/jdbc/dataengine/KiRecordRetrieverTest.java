/*
 * Tests the rules KiRecordRetriever applies before and during a key lookup, plus URL and version
 * parsing in the core package. One table type with a two-column primary key, id and ts, and two
 * other columns, name and n, serves every case; filters maps each column to the text of its
 * condition. Eligibility is read from the warnings returned, and lookups are seen through a
 * RecordRetriever subclass that records the converted keys and remaining expression instead of
 * reaching a server. The conversion test still opens a live connection because the retriever needs
 * a KiConnection.
 */
package com.talrotix.jdbc.dataengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midadex.GenericRecord;
import com.midadex.RecordRetriever;
import com.midadex.Type;
import com.midadex.Type.Column.ColumnType;
import com.midadex.protocol.GetRecordsResponse;
import com.talrotix.jdbc.DriverTest;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.VersionObject;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.jdbc.SConnection;
import com.simba.support.exceptions.ErrorException;

import java.sql.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The rules key lookups rest on: eligibility, key conversion and quoting; URL and version parsing. */
public class KiRecordRetrieverTest {
    private static Type.Column col(String name, ColumnType type, String... properties) {
        return new Type.Column(name, type, Arrays.asList(properties));
    }

    private static final Type TYPE = new Type(Arrays.asList(col("id", ColumnType.INTEGER, "primary_key"),
        col("ts", ColumnType.TIMESTAMP, "primary_key"), col("name", ColumnType.STRING), col("n", ColumnType.DOUBLE)));

    /**
     * Arguments alternate column and expression, e.g. filters("id", "= 1") maps id to "= 1".
     */
    private static Map<String, String> filters(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String validity(Map<String, String> expressions, List<String> indexed) {
        List<String> warnings = new ArrayList<>();
        // Validity must match an empty warning list; the first warning, or "" when valid, is
        // returned so cases can test its prefix.
        boolean valid = KiRecordRetriever.ValidForRecordRetriever(expressions, TYPE, indexed, false, null, warnings);
        assertEquals(valid, warnings.isEmpty());
        return valid ? "" : warnings.get(0);
    }

    @Test
    public void decidesEligibility() {
        // Equality on both primary-key columns and nothing else is eligible.
        assertEquals("", validity(filters("id", "= 1", "ts", "= 5"), Collections.emptyList()));
        // Adding an indexed non-key column to a full key is refused.
        assertTrue(validity(filters("id", "= 1", "ts", "= 5", "name", "= 'x'"), Arrays.asList("name"))
            .startsWith("Could not use key-lookup due to restricting both non-primary key and unindexed primary key"));
        // The unindexed non-key column n is refused by name.
        assertTrue(validity(filters("id", "= 1", "ts", "= 5", "n", "= 2"), Collections.emptyList())
            .startsWith("Could not use key-lookup due to column \"n\""));
        // Leaving out ts is refused, and the message names it.
        assertTrue(validity(filters("id", "= 1"), Collections.emptyList())
            .startsWith("Could not use key-lookup due to not using all columns from the primary key (e.g., \"ts\")"));
        // A range condition on a key column is refused.
        assertTrue(validity(filters("id", "> 1", "ts", "= 5"), Collections.emptyList())
            .startsWith("Could not use key-lookup due to inequality used on shard key column \"id\""));
        // An indexed column alone is refused because the key column ts is absent.
        assertTrue(validity(filters("name", "= 'x'"), Arrays.asList("name"))
            .startsWith("Could not use key-lookup due to missing shard-key column: \"ts\""));
    }

    /** Records the keys and expression of each lookup. */
    private static class Recording extends RecordRetriever<GenericRecord> {
        final List<String> calls = new ArrayList<>();

        Recording() {
            super(null, "t", TYPE);
        }

        @Override
        public GetRecordsResponse<GenericRecord> getByKey(List<Object> keys, String expression) {
            List<String> typed = new ArrayList<>();
            for (Object k : keys) {
                typed.add(k.getClass().getSimpleName() + ":" + k);
            }
            calls.add(typed + " " + expression);
            return new GetRecordsResponse<>(TYPE, new ArrayList<>());
        }
    }

    private static ExecutionContext context(Object... values) {
        ArrayList<ParameterInputValue> inputs = new ArrayList<>();
        for (Object v : values) {
            DataWrapper w = new DataWrapper();
            // Every value is bound as a varchar, so callers pass strings and conversion to the
            // column type is left to the code under test.
            w.setVarChar((String) v);
            inputs.add(new ParameterInputValue(null, w));
        }
        return new ExecutionContext(inputs);
    }

    @Test
    public void convertsKeysAndQuotesParameters() throws Exception {
        Recording r = new Recording();
        Connection c = DriverTest.connect("");
        // The JDBC connection is unwrapped to the driver's own KiConnection, which
        // recordRetrieverResults takes.
        KiConnection connection = (KiConnection) ((SConnection) c).getDSIConnection();
        Map<String, Integer> params = new HashMap<>();
        // Parameter indexes are 0-based: ts takes the first bound value and name the second.
        params.put("ts", 0);
        params.put("name", 1);
        ExecutionContexts contexts = new ExecutionContexts();
        contexts.add(context("1700000000000", "O'Brien"));
        // Two execution contexts give two lookups, one per set of parameter values.
        contexts.add(context("5", "7"));
        KiRecordRetriever.recordRetrieverResults(r, filters("id", "= '3'", "ts", "= ?", "name", "= ?", "n", "> 2.5"),
            params, contexts, connection, TYPE, false);
        // Key conditions become typed keys: the quoted literal '3' becomes Integer 3 and the bound
        // ts text a Long. Non-key conditions are joined with AND into the expression; a bound
        // string is quoted with its single quote doubled, and "7" is quoted because name is a
        // string column.
        assertEquals(Arrays.asList("[Integer:3, Long:1700000000000] name = 'O''Brien' AND n > 2.5",
            "[Integer:3, Long:5] name = '7' AND n > 2.5"), r.calls);
        try {
            // The inequality is rejected without reading any parameter, so null contexts are
            // enough.
            KiRecordRetriever.recordRetrieverResults(r, filters("id", ">= 3", "ts", "= 1"), params, null, connection, TYPE, false);
            fail();
        } catch (ErrorException e) {
            assertEquals("Cannot query shard column \"id\" key with inequality operator '>='", e.getMessage());
        }
        c.close();
    }

    @Test
    public void parsesUrlsAndVersions() {
        Properties p = new Properties();
        // The sub-name splits at semicolons, and each value is what follows the first equals sign,
        // so URL keeps "?a=b" and PWD is "p=q"; the empty segment between ";;" is accepted.
        assertTrue(KiCoreUtils.parseSubName("URL=http://h:1/?a=b; UID=u;;PWD=p=q", p));
        assertEquals("http://h:1/?a=b", p.getProperty("URL"));
        assertEquals("p=q", p.getProperty("PWD"));
        // A segment with no equals sign makes parsing fail.
        assertFalse(KiCoreUtils.parseSubName("URL=x;junk", new Properties()));
        assertTrue(new VersionObject("7.1.2.0").compareTo(new VersionObject("15.18")) < 0);
        assertEquals(0, new VersionObject("7.1.2").compareTo(new VersionObject("7.1.2.0")));
        assertTrue(new VersionObject("7.10").compareTo(new VersionObject("7.9.9")) > 0);
    }
}
