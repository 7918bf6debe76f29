package com.talrotix.jdbc.dataengine;

import com.midadex.GenericRecord;
import com.midadex.Record;
import com.midadex.RecordRetriever;
import com.midadex.Type;
import com.midadex.protocol.GetRecordsResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.VersionObject;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.simba.dsi.dataengine.impl.DSISimpleResultSet;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.exceptions.DefaultParamException;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.dsi.exceptions.ParamAlreadyPushedException;
import com.simba.support.ILogger;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * class for key-lookup queries
 * 
 * Holds the records fetched through a RecordRetriever key-lookup (rather than
 * a generic query on the table) and exposes them as a result set.
 *
 */
public class KiRecordRetriever extends DSISimpleResultSet {

    private ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();
    private final ILogger m_logger;
    private KiConnection m_connection;
    GetRecordsResponse<GenericRecord> m_response;
    int m_index = -1; // This is set to -1 (rather than 0) to be able to properly
                      // work with
                      // doMoveToNextRow and hasMoreRows

    private static VersionObject REPLICATED_KEY_LOOKUP = new VersionObject("7.1.2.0");

    /**
     * constructor for KiRecordRetriever
     * 
     * @param connection
     * @param response
     * @param type
     * @throws Exception
     */
    public KiRecordRetriever( KiConnection connection, GetRecordsResponse<GenericRecord> response, Type type ) throws Exception {
        m_connection = connection;
        m_logger     = connection.getConnectionLog();
        m_response   = response;
        initializeColumns(type);
    }

    /**
     * This function makes one key-lookup query per execution context, using the
     * shard key (or primary key) values as the key and the remaining filter
     * expressions as the expression. It assumes that ValidForRecordRetriever
     * returned true.
     * 
     * @param retriever
     *            valid RecordRetriever object on query
     * @param expressions
     *            map of filter expressions for query
     * @param query_parameters
     * @param contexts
     *            List of possible ExecutionContext's for potential parameters
     * @param connection
     *            current KiConnection
     * @param type
     *            type for the table of the original query
     * @param is_replicated
     *            true iff the table is replicated
     * @return list of IResultSet, one per execution context
     * @throws Exception
     *             explained generic exceptions
     */
    public static List<IResultSet> recordRetrieverResults(RecordRetriever<GenericRecord> retriever, Map<String, String> expressions, Map<String, Integer> query_parameters,
            ExecutionContexts contexts, KiConnection connection, Type type, Boolean is_replicated) throws Exception {
        ILogger logger = connection.getConnectionLog();
        LogUtilities.logFunctionEntrance(logger, logger);

        List<IResultSet> ret = new ArrayList<>();
        
        // Key values come from shard-key columns if any column has shard_key. Otherwise they come
        // from primary-key columns.
        String shard_key_prop = "primary_key";
        for (Type.Column column : type.getColumns()) {
            if ( column.hasProperty("shard_key") ) {
                shard_key_prop = "shard_key";
                break;
            }
        }

        // With null contexts the loop runs once with no inputs, so no parameter substitution
        // happens. A non-null but empty set of contexts runs no lookup and returns an empty list.
        Iterator<ExecutionContext> contextsIter = (contexts != null) ? contexts.contextIterator() : null;
        boolean do_loop = (contextsIter == null) || contextsIter.hasNext();
        while ( do_loop ) {
        	ExecutionContext context = (contextsIter != null) ? contextsIter.next() : null;

            ArrayList<ParameterInputValue> inputs = (context != null) ? context.getInputs() : null;            

            List<Object> key_values = new ArrayList<>();
            String expression = "";

            for (Type.Column column : type.getColumns()) {
                // Replicated tables never pass key values. Every filtered column goes into the
                // expression instead.
                boolean is_key_value = !is_replicated && column.hasProperty(shard_key_prop);
                String column_name = column.getName();
                // Unfiltered columns default to operator "=" with an empty value. The text before
                // the first space is the operator, so "> 5" gives operator ">" and value "5".
                String val_and_op = expressions.getOrDefault(column_name, "= ");
                int index_first_space = (val_and_op != null) ? val_and_op.indexOf(" ") : 0;
                String operator  = val_and_op.substring(0, index_first_space);
                String val = val_and_op.substring(index_first_space+1);
                // "?" or "$n" placeholders are filled from this context's inputs. query_parameters
                // maps the column name to the input index. Null parameters become NULL; already-
                // pushed or default parameters become an empty string.
                if ( (inputs != null) && (val.equals("?") || val.startsWith("$")) ) {
                    int parameter_index = query_parameters.get(column_name).intValue();
                    ParameterInputValue input = inputs.get(parameter_index);
                    boolean is_null = (input == null) || input.isNull();
                    try { 
                        val = is_null ? "NULL" : input.getData().getObject().toString();
                    } catch (ParamAlreadyPushedException | DefaultParamException e) {
                        val = "";
                    }
                    Type.Column.ColumnType ct = column.getColumnType();
                    // Non-key values that are strings or not plain literals are quoted, with
                    // single quotes doubled, so O'Brien becomes 'O''Brien'. Key values stay bare
                    // because they are parsed into typed objects below.
                    if (!is_key_value && !is_null && ((ct == Type.Column.ColumnType.STRING) || !isPlainLiteral(val))) {
                        val = "'" + val.replace("'", "''") + "'";
                    }
                } else if ( is_key_value && val.startsWith("'") && val.endsWith("'")) {
                    val = val.substring(1, val.length()-1);
                }

                if ( is_key_value ) {
                    // Key columns accept only equality, since getByKey takes exact values.
                    if ( !operator.equals("=")) {
                        KiDriver.throwGeneralException("Cannot query shard column \"" + column_name + "\" key with inequality operator '" + operator +"'");
                    }
                    // Each key value is converted to the column's Java type. Unparseable text
                    // throws NumberFormatException. For BOOLEAN, true/false become 1/0 and
                    // anything else is parsed as an integer.
                    switch ( column.getColumnType() ) {
                    case DOUBLE:
                        key_values.add(Double.valueOf(val));
                        break;
                    case FLOAT:
                        key_values.add(Float.valueOf(val));
                        break;
                    case BOOLEAN:
                        if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false"))
                            key_values.add(Integer.valueOf(val.equalsIgnoreCase("true") ? 1 : 0));
                        else
                            key_values.add(Integer.valueOf(val));
                        break;
                    case INT8:
                    case INT16:
                    case INTEGER:
                        key_values.add(Integer.valueOf(val));
                        break;
                    case LONG:
                    case TIMESTAMP:
                        key_values.add(Long.valueOf(val));
                        break;
                    default:
                        key_values.add(val);
                        break;
                    }
                } else if ( expressions.containsKey(column_name) ) {
                    // Non-key filters are joined with AND, e.g. "a > 5 AND b = 'x'".
                    if ( !expression.isEmpty() ) {
                        expression += " AND ";
                    }
                    expression += column_name + " " + operator + " " + val;
                }
            }

            // key_values are listed in the type's column order.
            GetRecordsResponse<GenericRecord> response = retriever.getByKey( key_values, expression );
            ret.add(new KiRecordRetriever(connection, response, type));
            
            do_loop = (contextsIter != null) && contextsIter.hasNext();
        }

        return ret;
    }

    /**
     * Returns true if the value can be placed into an expression as is, i.e. it
     * is empty, a boolean word or a number.
     */
    private static boolean isPlainLiteral(String val) {
        // BigDecimal also accepts forms such as "-2.5" and "1e3". An empty value counts as plain
        // and is left unquoted.
        if (val.isEmpty() || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
            return true;
        }
        try {
            new java.math.BigDecimal(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * To construct a RecordRetriever with a key-lookup on the primary key it must
     * be true that the primary key is a prefix (not necessarily strict) for the
     * shard key; and all indexed columns are in the primary key. That is, there are
     * no prefixes where (pk + ak) is a prefix for the shard key (sk) but part of
     * the (ak) is not in the (sk).
     * 
     * @param expressions
     *            map of filter expressions for query
     * @param type
     *            MidaDex Type for the queried table
     * @param attribute_columns
     *            list of columns with ATTR indices
     * @param is_replicated
     *            true iff the queried table is replicated
     * @param connection
     * @param warnings
     * @return boolean true iff the query is valid for a key-lookup query
     */
    public static boolean ValidForRecordRetriever(Map<String, String> expressions, Type type, List<String> attribute_columns, boolean is_replicated, KiConnection connection,
            List<String> warnings) {
        String missing_pk = "";
        String non_indexed = "";
        String non_pk_attribute = "";
        String pk_with_inequality = "";
        boolean has_shard_key = false;
        
        if ( is_replicated && REPLICATED_KEY_LOOKUP.compareTo(connection.midadexVersion()) > 0 ) {
        	warnings.add("Key-lookup not supported on replicated tables for server version " + connection.midadexVersion().toString());
        	return false;
        }

        for (Type.Column column : type.getColumns()) {
            String column_name = column.getName();
            boolean is_pk = column.hasProperty("primary_key");
            boolean is_sk = column.hasProperty("shard_key");
            // has_shard_key covers every column, filtered or not, and feeds the checks after the
            // loop.
            has_shard_key |= is_sk;
            if (expressions.containsKey(column_name)) {
                boolean is_indexed = attribute_columns.contains(column_name);
                // Every filtered column must be a primary-key column or have an attribute index.
                if ( !is_pk && !is_indexed ) {
                    warnings.add("Could not use key-lookup due to column \"" + column_name + "\" not being a primary key nor having an attribute index" );
                    return false;
                }
                // Any operator not starting with "=" counts as an inequality.
                boolean is_inequality = !expressions.get(column_name).startsWith("=");
                if ( is_inequality && is_sk ) {
                    warnings.add("Could not use key-lookup due to inequality used on shard key column \"" + column_name + "\"" );
                    return false;
                }
                // An inequality on a primary-key column is allowed only when that column is
                // indexed. The column is kept for the check after the loop.
                if ( is_inequality && is_pk ) {
                    if ( !is_indexed ) {
                        warnings.add("Could not use key-lookup due to inequality used on shard key column \"" + column_name + "\"" );
                        return false;
                    }
                    pk_with_inequality = column_name;
                }
                // non_indexed holds a filtered primary-key column without an index, and
                // non_pk_attribute holds an indexed non-key column. Only the last of each is kept,
                // for the warning text.
                if ( !is_indexed ) {
                    non_indexed = column_name;
                } else if ( !is_pk ) {
                    non_pk_attribute = column_name;
                }
            } else if ( !is_replicated && is_sk ) {
                warnings.add("Could not use key-lookup due to missing shard-key column: \"" + column_name + "\"");
                return false;
            } else if ( is_pk ) {
                // A primary-key column with no filter is allowed here. The checks below decide
                // whether that is acceptable.
                missing_pk = column_name;
            }
        }
        // These checks run in order, and the first match gives the warning that is returned.
        if ( !non_indexed.isEmpty() && !missing_pk.isEmpty() ) {
            warnings.add("Could not use key-lookup due to not using all columns from the primary key (e.g., \"" + missing_pk + "\") or not all columns having an attribute index (e.g., \"" + non_indexed + "\")");
            return false;
        } else if ( missing_pk.isEmpty() && !non_pk_attribute.isEmpty() && !non_indexed.isEmpty() ) {
            warnings.add("Could not use key-lookup due to restricting both non-primary key and unindexed primary key columns (e.g., \"" + non_pk_attribute + "\")");
            return false;
        } else if ( !pk_with_inequality.isEmpty() && (!non_indexed.isEmpty() || (!(has_shard_key || is_replicated))) ) {
            warnings.add("Could not use key-lookup due to inequalities used with primary key restriction for column \"" + pk_with_inequality + "\")");
            return false;
        } else if ( !is_replicated && !has_shard_key && !missing_pk.isEmpty() ) {
            warnings.add("Could not use key-lookup due to missing shard-key column: \"" + missing_pk + "\"");
            return false;
        }
        return true;
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, column, offset, maxSize, retrievedData);
        // m_index must already have been advanced by doMoveToNextRow. At its initial -1 there is
        // no current row.
        Record row = m_response.getData().get(m_index);
        return KiResultSet.getDataImplementation(row, column, offset, maxSize, retrievedData, m_connection);
    }

    @Override
    public long getRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // The response's total is the row count. hasMoreRows and doMoveToNextRow compare against
        // the same value.
        return m_response.getTotalNumberOfRecords();
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Manually addresses offset issue, as previously noted
        return getCurrentRow() + 1 < m_response.getTotalNumberOfRecords();
    }

    @Override
    public boolean hasRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        return true;
    }

    @Override
    protected void doCloseCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call moves m_index from -1 to row 0.
        m_index++;
        return m_index < m_response.getTotalNumberOfRecords();
    }

    private void initializeColumns(Type type) throws Exception {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            for (int c = 0; c < type.getColumnCount(); c++) {
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromMidaDex(type.getColumn(c));
                LogUtilities.logDebug("Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger);
                m_columns.add(nameColumn);
            }
        } catch (NumericOverflowException noe) {
            LogUtilities.logError(noe, m_logger);
            KiDriver.throwGeneralException(KiDriver.extractMessage(noe, false));
        }
    }
}
