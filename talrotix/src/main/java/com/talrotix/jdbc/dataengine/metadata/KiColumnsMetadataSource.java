/*
 * Builds the answer to a getColumns catalog call as if it were a SQL response and lets KiResultSet
 * serve it. getColumns asks the server for the table's type, keeps the columns whose names match
 * the JDBC pattern, and writes one 24-value row for each in the JDBC layout. sqlType and
 * columnMetadataFromMidaDex translate a MidaDex column type into a SQL type code and column
 * metadata. KiResultSet uses the same two methods for query results, so catalog rows and query
 * columns report the same types and precisions.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.midadex.GenericRecord;
import com.midadex.MidaDexException;
import com.midadex.Type;
import com.midadex.protocol.ExecuteSqlResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.dataengine.KiResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.exceptions.ErrorException;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of DatabaseMetaData.getColumns for one MidaDex table, in the layout JDBC describes.
 */
public class KiColumnsMetadataSource extends KiResultSet
{
    private static final String[] NAMES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
        "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX",
        "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
        "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};
    /**
     * Zero-based positions in NAMES whose layout column is INTEGER, such as 4 for DATA_TYPE and 16
     * for ORDINAL_POSITION; every other position is STRING.
     */
    private static final List<Integer> INTEGER_COLUMNS = Arrays.asList(4, 6, 7, 8, 9, 10, 13, 14, 15, 16, 21);

    /**
     * @param restrictions catalog, schema pattern, table name and column pattern of getColumns;
     *        the table is named exactly
     */
    public KiColumnsMetadataSource(KiConnection connection, List<String> restrictions) throws ErrorException
    {
        // getColumns must be static because it runs as the argument of the super call, before this
        // object is initialised.
        super(connection, getColumns(connection, restrictions));
    }

    private static ExecuteSqlResponse getColumns(KiConnection connection, List<String> restrictions)
        throws ErrorException
    {
        List<Type.Column> layout = new ArrayList<Type.Column>();
        for (int i = 0; i < NAMES.length; i++) {
            layout.add(new Type.Column(NAMES[i], INTEGER_COLUMNS.contains(i) ? Type.Column.ColumnType.INTEGER
                : Type.Column.ColumnType.STRING, Arrays.asList("nullable")));
        }
        Type result = new Type(layout);
        // restrictions must hold at least four entries, with the table name at index 2 and the
        // column pattern at index 3.
        String table = restrictions.get(2);
        if (table == null) {
            KiDriver.throwGeneralException("getColumns needs a table name");
        }
        // With no column pattern, every column matches.
        String columnPattern = restrictions.get(3) == null ? "%" : restrictions.get(3);
        // Quotes the pattern and reopens the quote around each wildcard, turning % into .* and _
        // into a single dot. "na_e%" becomes \Qna\E.\Qe\E.*\Q\E, which matches "name" and "names"
        // but not "nam".
        String columnRegex = ("\\Q" + columnPattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        // The initialiser is needed because the compiler cannot see that throwGeneralException
        // always throws; past the catch, type is non-null.
        Type type = null;
        try {
            type = connection.getMidaDex().showTable(table).getType();
        } catch (MidaDexException e) {
            KiDriver.throwGeneralException(KiDriver.extractMessage(e, false));
        }
        List<GenericRecord> rows = new ArrayList<GenericRecord>();
        for (int c = 0; c < type.getColumnCount(); c++) {
            Type.Column column = type.getColumn(c);
            // String.matches needs the whole name to match, and the comparison is case-sensitive.
            if (!column.getName().matches(columnRegex)) {
                continue;
            }
            TypeMetadata metadata = columnMetadataFromMidaDex(column).getTypeMetadata();
            // Values follow the order of NAMES. Catalog and schema are null and the radix is 10.
            // ORDINAL_POSITION is the 1-based position among all of the table's columns, not only
            // the matching ones. IS_AUTOINCREMENT and IS_GENERATEDCOLUMN are "NO" in every row.
            rows.add(new GenericRecord(result, new Object[] {null, null, table, column.getName(), metadata.getType(),
                metadata.getTypeName(), (int) metadata.getPrecision(), null, (int) metadata.getScale(), 10,
                column.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, null, null,
                null, null, null, c + 1, column.isNullable() ? "YES" : "NO", null, null, null, null, "NO", "NO"}));
        }
        // Wrapped as a response so the KiResultSet constructor reads the layout and rows the same
        // way it reads a server answer.
        return new ExecuteSqlResponse(true, -1, result, rows);
    }

    /**
     * The java.sql.Types code of a MidaDex column type.
     */
    public static int sqlType(Type.Column.ColumnType type)
    {
        switch (type) {
        case BOOLEAN: return Types.BOOLEAN;
        case INT8: return Types.TINYINT;
        case INT16: return Types.SMALLINT;
        case INTEGER: return Types.INTEGER;
        case LONG: return Types.BIGINT;
        case FLOAT: return Types.REAL;
        case DOUBLE: return Types.DOUBLE;
        case DECIMAL: return Types.DECIMAL;
        case DATE: return Types.DATE;
        case TIME: return Types.TIME;
        case TIMESTAMP: return Types.TIMESTAMP;
        case BYTES: return Types.BINARY;
        // STRING and any type not listed above map to VARCHAR.
        default: return Types.VARCHAR;
        }
    }

    /**
     * The column metadata of a MidaDex column: its SQL type, type name, precision and nullability.
     */
    public static ColumnMetadata columnMetadataFromMidaDex(Type.Column column) throws NumericOverflowException
    {
        Type.Column.ColumnType columnType = column.getColumnType();
        TypeMetadata type = TypeMetadata.createTypeMetadata(sqlType(columnType));
        // The type name is the enum name in lower case, so INT16 gives "int16".
        type.setTypeName(columnType.name().toLowerCase());
        switch (columnType) {
        // Integer precisions are the digit counts of each range: INT16 up to 32767 gives 5, and
        // LONG up to 9223372036854775807 gives 19. Every DECIMAL reports precision 38 and scale 4
        // regardless of the column. TIMESTAMP reports 23 with scale 3, the length of "yyyy-mm-dd
        // hh:mm:ss.fff".
        case INT8: type.setPrecision((short) 3); break;
        case INT16: type.setPrecision((short) 5); break;
        case INTEGER: type.setPrecision((short) 10); break;
        case LONG: type.setPrecision((short) 19); break;
        case FLOAT: type.setPrecision((short) 7); break;
        case DOUBLE: type.setPrecision((short) 15); break;
        case DECIMAL: type.setPrecision((short) 38); type.setScale((short) 4); break;
        case TIMESTAMP: type.setPrecision((short) 23); type.setScale((short) 3); break;
        default: break;
        }
        ColumnMetadata metadata = new ColumnMetadata(type);
        metadata.setName(column.getName());
        metadata.setLabel(column.getName());
        metadata.setNullable(column.isNullable() ? Nullable.NULLABLE : Nullable.NO_NULLS);
        // No size is read from the column, so STRING and BYTES columns report the largest int as
        // their length.
        if (columnType == Type.Column.ColumnType.STRING || columnType == Type.Column.ColumnType.BYTES) {
            metadata.setColumnLength(Integer.MAX_VALUE);
        }
        return metadata;
    }
}
