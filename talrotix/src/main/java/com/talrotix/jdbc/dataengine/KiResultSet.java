/*
 * Exposes the rows of one MidaDex SQL response as a result set that moves forward only. The
 * constructor turns each column of the response type into SDK column metadata, and an index walks
 * the row list as the SDK advances. getDataImplementation is static so any single Record can be
 * read with it. It picks a typed setter from the MidaDex column type and hands out every other
 * type as text in pieces.
 */
package com.talrotix.jdbc.dataengine;

import com.midadex.GenericRecord;
import com.midadex.Record;
import com.midadex.Type;
import com.midadex.protocol.ExecuteSqlResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.simba.dsi.dataengine.impl.DSISimpleResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.ILogger;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a plain SQL query returned from MidaDex, as a result set.
 */
public class KiResultSet extends DSISimpleResultSet
{
    private final ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();
    private final List<GenericRecord> m_rows;
    private final KiConnection m_connection;
    private final ILogger m_logger;
    /**
     * -1 means before the first row. doMoveToNextRow increments before checking, so with two rows
     * successive calls land on 0, 1 and then 2, where it returns false.
     */
    private int m_index = -1;

    public KiResultSet(KiConnection connection, ExecuteSqlResponse response) throws ErrorException
    {
        m_connection = connection;
        m_logger = connection.getConnectionLog();
        m_rows = response.getData();
        try {
            for (Type.Column column : response.getType().getColumns()) {
                m_columns.add(KiColumnsMetadataSource.columnMetadataFromMidaDex(column));
            }
        } catch (NumericOverflowException noe) {
            // Building column metadata can raise NumericOverflowException. It is logged and
            // rethrown as an ErrorException carrying its message.
            LogUtilities.logError(noe, m_logger);
            KiDriver.throwGeneralException(KiDriver.extractMessage(noe, false));
        }
    }

    /**
     * Puts one value of a MidaDex record into the wrapper, with the setter of the column's type.
     * Strings are handed out from offset, at most maxSize characters.
     * @return whether characters remain after the part handed out
     */
    public static boolean getDataImplementation(Record row, int column, long offset, long maxSize,
        DataWrapper retrievedData, KiConnection connection)
    {
        Type.Column.ColumnType type = row.getType().getColumn(column).getColumnType();
        Object value = row.get(column);
        if (value == null) {
            // A null value is reported with the column's SQL type from sqlType, and no data
            // remains after it.
            retrievedData.setNull(KiColumnsMetadataSource.sqlType(type));
            return false;
        }
        switch (type) {
        case BOOLEAN:
            retrievedData.setBoolean((Boolean) value);
            break;
        case INT8:
        case INT16:
            // INT8 and INT16 values both go through setSmallInt.
            retrievedData.setSmallInt(((Number) value).intValue());
            break;
        case INTEGER:
            retrievedData.setInteger(((Number) value).intValue());
            break;
        case LONG:
            retrievedData.setBigInt(((Number) value).longValue());
            break;
        case FLOAT:
            retrievedData.setReal(((Number) value).floatValue());
            break;
        case DOUBLE:
            retrievedData.setDouble(((Number) value).doubleValue());
            break;
        case DECIMAL:
            retrievedData.setDecimal((BigDecimal) value);
            break;
        case DATE:
            retrievedData.setDate((Date) value);
            break;
        case TIME:
            retrievedData.setTime((Time) value);
            break;
        case TIMESTAMP:
            // The value must be a Long of milliseconds since the epoch, which java.sql.Timestamp
            // takes; any other type makes the cast throw ClassCastException.
            retrievedData.setTimestamp(new Timestamp((Long) value));
            break;
        case BYTES:
            // duplicate gives a separate position and limit, so copying the bytes does not move
            // the record's buffer and a later read of the same value sees all of it.
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            retrievedData.setBinary(bytes);
            break;
        default:
            // STRING and any unlisted type are sent as text in pieces. For a 10-character value
            // with maxSize 4, offset 0 gives characters 0 to 3 and returns true, while offset 8
            // gives the last two and returns false.
            return DSITypeUtilities.outputVarCharStringData(value.toString(), retrievedData, offset, maxSize);
        }
        return false;
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData)
    {
        LogUtilities.logFunctionEntrance(m_logger, column, offset, maxSize, retrievedData);
        // Reads the row under the cursor, so it is valid only after doMoveToNextRow has returned
        // true.
        return getDataImplementation(m_rows.get(m_index), column, offset, maxSize, retrievedData, m_connection);
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public long getRowCount()
    {
        return m_rows.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public boolean hasMoreRows()
    {
        // True while a row follows the cursor, so with an empty list it is false from the start.
        return m_index + 1 < m_rows.size();
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        m_index++;
        return m_index < m_rows.size();
    }

    @Override
    protected void doCloseCursor()
    {
    }
}
