package com.eltetix.ncluster.jdbc.dataengine;

import com.eltetix.aster.mule.Mule;
import com.eltetix.aster.net.Pair;
import com.eltetix.aster.net.Ref;
import com.eltetix.ncluster.jdbc.core.MuleException;
import com.eltetix.ncluster.jdbc.core.NClusterException;
import com.eltetix.ncluster.jdbc.core.NClusterSettings;
import com.eltetix.ncluster.jdbc.exceptions.NClusterMessageKey;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.dataengine.utilities.TypeUtilities;
import com.simba.dsi.dataengine.utilities.Updatable;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.exceptions.ErrorException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

// =========================================================================
// Name: PSDecoder
//
/// \brief Decodes PS data into DSI structures.
// =========================================================================
public class PSDecoder {
	
    // Column length marking NULL data
    protected static final int PS_NULL_DATA = -1;
	
    // Other constants
    protected static final int SIZE_INT32 = 4;
    protected static final int SIZE_INT16 = 2;
    
    // PS type OIDs
    public static final int PSDECODER_BOOLEAN_OID = 16;
    public static final int PSDECODER_BYTEA_OID = 17;
    public static final int PSDECODER_BIGINT_OID = 20;
    public static final int PSDECODER_SMALLINT_OID = 21;
    public static final int PSDECODER_INTEGER_OID = 23;
    public static final int PSDECODER_TEXT_OID = 25;
    public static final int PSDECODER_REAL_OID = 700;
    public static final int PSDECODER_DOUBLEPRECISION_OID = 701;
    public static final int PSDECODER_CHARACTER_OID = 1042;
    public static final int PSDECODER_VARCHAR_OID = 1043;
    public static final int PSDECODER_DATE_OID = 1082;
    public static final int PSDECODER_TIME_OID = 1083;
    public static final int PSDECODER_TIMESTAMP_OID = 1114;
    public static final int PSDECODER_TIMESTAMPTZ_OID = 1184;
    public static final int PSDECODER_INTERVAL_OID = 1186;
    public static final int PSDECODER_TIMETZ_OID = 1266;
    public static final int PSDECODER_BIT_OID = 1560;
    public static final int PSDECODER_VARBIT_OID = 1562;
    public static final int PSDECODER_NUMERIC_OID = 1700;
    public static final int PSDECODER_UUID_OID = 2950;
    // UNKNOWN is an unknown type usually determined when no data is returned for the column due to a query such as "SELECT NULL;"
    public static final int PSDECODER_UNKNOWN_OID = 705;
	
	
	
    // Statement settings, including the connection's type mappings
    private NClusterSettings.StatementSettings settings_ = null;
    
    // Vectors of column metadata
    private Vector<ColumnMetadata> columns_ = new Vector<ColumnMetadata>();
    /**
     * One TypeInfo per header field, in header order. This list is always filled, unlike columns_.
     */
    private Vector<NClusterSettings.TypeInfo> columnsPS_ = new Vector<NClusterSettings.TypeInfo>();
    
	
    // Row cache state
    
    private Vector<Integer> columnOffsetCache_ = new Vector<Integer>();
    /**
     * The highest column whose offset is in columnOffsetCache_, or -1 when none is cached.
     */
    private short highestColumnCached_;
	
    /***************************************************************************/
    /******************************** PUBLIC ***********************************/
    /***************************************************************************/

    
    // =======================================================================
    // Name: decodeRowCount
    //
    /// \brief Returns the number of affected rows based on the command tag metadata.
    ///
    /// \param tag Command tag
    ///
    /// \return Number of affected rows
    // =======================================================================

    public static long decodeRowCount(String tag) throws ErrorException
    {
        // Takes the last space-separated word of a command tag: "INSERT 0 5" gives 5 and "UPDATE
        // 3" gives 3.
        if (null == tag)
        {
            // -1 means no count is known. It is returned for a null tag, for a tag with no space,
            // or when the conversion throws NumberFormatException.
            return -1;
        }
        long rowCount = -1;
        
        int spaceIndex = tag.lastIndexOf(' ');
        if (-1 != spaceIndex)
        {
            try
            {
                String sub = tag.substring(spaceIndex+1);
                if (sub.equals(""))
                {
                    // A trailing space leaves an empty last word, and a last word that does not
                    // start with a digit also gives 0.
                    rowCount = 0;
                } else 
                    if (Character.isDigit(sub.charAt(0))) {
                        rowCount = NumberConverter.toLong(tag.substring(spaceIndex+1));
                    } 
                    else
                        rowCount = 0;
            }
            catch(NumberFormatException e)
            {
                rowCount = -1;
            }
        }
        
        return rowCount;
    }

	
    // =======================================================================
    // Name: PSDecoder
    //
    /// \brief Constructor
    ///
    /// \param currentRow     Row description from Get Metadata.
    /// \param settings       The statement settings.
    /// \param buildColumnMetadata When true, DSI column metadata is built for each column.
    // =======================================================================
    public PSDecoder(ByteBuffer currentRow, NClusterSettings.StatementSettings settings) throws ErrorException {
    	// Passes false, so this constructor builds no DSI column metadata.
    	this(currentRow, settings, false);
    }
    public PSDecoder(ByteBuffer currentRow, NClusterSettings.StatementSettings settings, 
            boolean buildColumnMetadata)
            throws ErrorException
    {
        // settings_ must be set before decodeRowHeader runs, because the header parse reads its
        // type maps.
        settings_ = settings;

        // Parse the row header
        decodeRowHeader(currentRow, buildColumnMetadata);
    }
    

    // =======================================================================
    // Name: ClearCurrentRowCache
    //
    /// \brief Clears current row state. It needs to be called when opening new cursors.
    // =======================================================================
    public void clearCurrentRowCache()
    {
    	
    	// Binary resume points and column offsets both describe the current row, so both are
    	// discarded together.
    	binaryOffsets_.clear();

        columnOffsetCache_.clear();

        // Seed the first cache entry; it is overwritten on the first lookup.
        columnOffsetCache_.add(columnsPS_.size());

        // -1 means no offset is cached, so getColumnOffset walks from the first column.
        highestColumnCached_ = -1;
    }

    

    // =======================================================================
    // Name: GetColumn
    //
    /// \brief Gets a column value based upon the specified column index and
    ///        additional parameters specified by the C/C++ and SQL type of
    ///        the wrapper.
    ///
    /// \param columnIndex The zero based index of the wrapper in the row.
    /// \param wrapper The wrapper object declaring the type of column and storage for it's value.
    /// \param wrapperOffset For binary data describes the offset to retrieve from in bytes.
    /// \param wrapperLen For binary data describes the length of data to be retrieved.
    ///
    /// \return Boolean indicating if more data is available via SQLGetData.
    // =======================================================================
    public boolean getColumn(
                             short columnIndex,
                             DataWrapper wrapper,
                             long wrapperOffset,
                             long wrapperLen,
                             ByteBuffer currentRow
                            ) throws ErrorException
    {

        // The wrapper's type, not the column's server type, picks the reader. The index is
        // validated before dispatch.
        checkColumnNumber(columnIndex);

        switch (wrapper.getType())
        {
            // Binary types
            case java.sql.Types.BINARY:
            case java.sql.Types.LONGVARBINARY:
                // The binary and character readers return whether data remains beyond the
                // requested range. All fixed-size readers return false.
                return getBinaryColumn(
                                       columnIndex,
                                       wrapper,
                                       wrapperOffset,
                                       wrapperLen,
                                       currentRow
                                      );
            // Exact numeric
            case java.sql.Types.BIGINT:
                return getInt64Column(
                                      columnIndex,
                                      wrapper,
                                      currentRow
                                     );
            case java.sql.Types.INTEGER:
                return getInt32Column(
                                      columnIndex,
                                      wrapper,
                                      currentRow
                                     );
            case java.sql.Types.SMALLINT:
                return getInt16Column(
                                      columnIndex,
                                      wrapper,
                                      currentRow
                                     );
            case java.sql.Types.BOOLEAN:
                return getBooleanColumn(
                                        columnIndex,
                                        wrapper,
                                        currentRow
                                       );
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                return getNumericColumn(
                                        columnIndex,
                                        wrapper,
                                        currentRow
                                       );
            // Approx numeric
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
                return getDoubleColumn(
                                       columnIndex,
                                       wrapper,
                                       currentRow
                                      );			
            case java.sql.Types.REAL:
                return getSingleColumn(
                                       columnIndex,
                                       wrapper,
                                       currentRow
                                      );
            // Character types
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                return getCharColumn(
                                     columnIndex,
                                     wrapper,
                                     wrapperOffset,
                                     wrapperLen,
                                     currentRow
                                    );
            // Wide character types
            case java.sql.Types.LONGNVARCHAR:
            case java.sql.Types.NCHAR:
            case java.sql.Types.NVARCHAR:
            case java.sql.Types.BIT:
            case java.sql.Types.VARBINARY:
                // BIT and VARBINARY are read as text here, not bytea-decoded; the known type map
                // gives varbit columns VARBINARY.
                return getWCharColumn(
                                      columnIndex,
                                      wrapper,
                                      wrapperOffset,
                                      wrapperLen,
                                      currentRow
                                     );
            // Date/Time types
            case java.sql.Types.DATE:
                return getDateColumn(
                                     columnIndex,
                                     wrapper,
                                     currentRow
                                    );
            case java.sql.Types.TIME:
                return getTimeColumn(
                                     columnIndex,
                                     wrapper,
                                     currentRow
                                    );
            case java.sql.Types.TIMESTAMP:
                return getTimestampColumn(
                                          columnIndex,
                                          wrapper,
                                          currentRow
                                         );
            default:
                // The message parameter is the unsupported java.sql.Types code.
                throw new NClusterException(NClusterMessageKey.AD_UNKNOWN_DATA_TYPE.name(), new String[] {Integer.toString(wrapper.getType())});
        }
    }

    

    // =======================================================================
    // Name: GetColumns
    //
    /// \brief Accessor for the columns.
    // =======================================================================
    public Vector<ColumnMetadata> getColumns()
    {
        return columns_;
    }

	
    // =======================================================================
    // Name: GetInt16
    //
    /// \brief Gets a short column value as a string and converts it to a
    ///        short.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a short.
    // =======================================================================
    public short getInt16(
                          short columnIndex,
                          ByteBuffer currentRow,
                          Ref<Boolean> isNull
                         ) throws ErrorException    
    {
        // This stays 0 when the column is NULL; only isNull tells a NULL apart from a zero value.
        short number = 0;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            // Convert the value from a string to an integer
            isNull.valIs(false);
        	
            // Each byte becomes one char, which reproduces ASCII digits and signs; the resulting
            // text is then parsed by NumberConverter. The other numeric getters build their text
            // the same way.
            StringBuilder dataString = new StringBuilder();
            for (int i=0; i<columnLen; i++)
            {
            	char trueChar = (char)currentRow.array()[columnOffset+i];
            	dataString.append(trueChar);
            }

            number = NumberConverter.toShort(dataString.toString());
        }

        return number;
    }

	
    // =======================================================================
    // Name: GetInt32
    //
    /// \brief Gets an integer column value as a string and converts it to a
    ///        integer.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a integer.
    // =======================================================================
    public int getInt32(
                        short columnIndex,
                        ByteBuffer currentRow,
                        Ref<Boolean> isNull
                       ) throws ErrorException
    {        
        int number = 0;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            // Convert the value from a string to an integer
            isNull.valIs(false);
        	
            StringBuilder dataString = new StringBuilder();
            for (int i=0; i<columnLen; i++)
            {
            	char trueChar = (char)currentRow.array()[columnOffset+i];
            	dataString.append(trueChar);
            }

            number = NumberConverter.toInt(dataString.toString());
        }

        return number;
    }

	
    // =======================================================================
    // Name: GetInt64
    //
    /// \brief Gets a big int column value as a string and converts it to a
    ///        big int.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a big int.
    // =======================================================================
    public long getInt64(
                         short columnIndex,
                         ByteBuffer currentRow,
                         Ref<Boolean> isNull
                        ) throws ErrorException
    {
        long bigNumber = 0;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
	

        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            isNull.valIs(false);
        	
            StringBuilder dataString = new StringBuilder();
            for (int i=0; i<columnLen; i++)
            {
            	char trueChar = (char)currentRow.array()[columnOffset+i];
            	dataString.append(trueChar);
            }

            bigNumber = NumberConverter.toLong(dataString.toString());
        }

        return bigNumber;
    }

	
    // =======================================================================
    // Name: GetSingle
    //
    /// \brief Gets a single column value as a string and converts it to a
    ///        single.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a single.
    // =======================================================================
    public float getSingle(
                           short columnIndex,
                           ByteBuffer currentRow,
                           Ref<Boolean> isNull
                          ) throws ErrorException
    {
        float Single = 0;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            isNull.valIs(false);
        	
            StringBuilder dataString = new StringBuilder();
            for (int i=0; i<columnLen; i++)
            {
            	char trueChar = (char)currentRow.array()[columnOffset+i];
            	dataString.append(trueChar);
            }

            Single = NumberConverter.toFloat(dataString.toString());
        }

        return Single;
    }

	
    // =======================================================================
    // Name: GetDouble
    //
    /// \brief Gets a double column value as a string and converts it to a
    ///        double.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a double.
    // =======================================================================
    public double getDouble(
                            short columnIndex,
                            ByteBuffer currentRow,
                            Ref<Boolean> isNull
                           ) throws ErrorException
    {
        double doubleNumber = 0;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            isNull.valIs(false);
        	
            StringBuilder dataString = new StringBuilder();
            for (int i=0; i<columnLen; i++)
            {
            	char trueChar = (char)currentRow.array()[columnOffset+i];
            	dataString.append(trueChar);
            }
            
            doubleNumber = NumberConverter.toDouble(dataString.toString());
        }

        return doubleNumber;
    }

	
    // =======================================================================
    // Name: GetBoolean
    //
    /// \brief Gets a bool column value as a string and converts it to a
    ///        boolean.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value of the column as a boolean.
    // =======================================================================
    public boolean getBoolean(
                              short columnIndex,
                              ByteBuffer currentRow,
                              Ref<Boolean> isNull
                             ) throws ErrorException
    {
        boolean PSBool = false;

        int columnOffset = getColumnOffset(columnIndex, currentRow);

        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
        }
        else
        {
            // Convert the value from a one byte string to a boolean:
            // 't', 'y', '1' are true; 'f', 'n', '0' are false; anything
            // else is a conversion error.
            if (1 != columnLen) 
            	throw new NClusterException(NClusterMessageKey.AD_CONV_ERROR.name());
            
        	// The character is read only after the length check, so exactly one byte is examined.
        	// On a conversion error isNull keeps the value it had before the call.
        	char boolChar = (char)currentRow.get(columnOffset);            

            isNull.valIs(false);
            switch (boolChar)
            {
                case 'f':
                case 'n':
                case '0':
                PSBool = false;
                break;
                case 't':
                case 'y':
                case '1':
                PSBool = true;
                break;
                default:
                    throw new NClusterException(NClusterMessageKey.AD_CONV_ERROR.name());
            }
        }

        return PSBool;
    }

	
	
	
    // =======================================================================
    // Name: GetChar
    //
    /// \brief Retrieves the character string representation of the column value which
    ///        is determined by invoking the PS output method associated with the type.
    ///
    /// \param columnIndex The zero based index of the column.
    /// \param isNull Bool indicating if the value is NULL.
    ///
    /// \return The value as the character string returned by the PS output method
    ///         for the column type.
    // =======================================================================
    public byte[] getChar(
                       short columnIndex,
                       ByteBuffer currentRow,
                       Ref<Boolean> isNull
                      )
    {
        byte[] columnData;

        int columnOffset = getColumnOffset(columnIndex, currentRow);
        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;
        
        if (PS_NULL_DATA == columnLen)
        {
            isNull.valIs(true);
            // Returns null for a NULL column, so callers test isNull before using the result.
            return null;
        }
        else
        {
            isNull.valIs(false);
        }
        columnData = new byte[columnLen];        
        // The result is a copy, independent of the row buffer.
        System.arraycopy(currentRow.array(), columnOffset, columnData, 0, columnLen);
        return columnData;
    }

    public byte[] getEncodedBinary(
            short columnIndex,
            ByteBuffer currentRow,
            Ref<Boolean> isNull
           )
	{
		// pgbytea escape format: printable characters are returned unchanged, other bytes are
		// a backslash followed by a 3 digit octal value, and a backslash itself is doubled.
		// The encoded bytes are returned as is; getBinaryColumn decodes them.
                byte[] columnData;

                int columnOffset = getColumnOffset(columnIndex, currentRow);
                int columnLen = currentRow.getInt(columnOffset);
                columnOffset += SIZE_INT32;
    
                if (PS_NULL_DATA == columnLen)
                {
                        isNull.valIs(true);
                        return null;
                }
                else
                {
                        isNull.valIs(false);
                }
                columnData = new byte[columnLen];        
                System.arraycopy(currentRow.array(), columnOffset, columnData, 0, columnLen);
                return columnData;
		
	}

	
    // =======================================================================
    // Name: GetSqlType
    //
    /// \brief Retrieves what the SQL type should be for a specified column as
    ///        defined in the database catalog/meta data. Should not be confused
    ///        with the default SQL type.
    ///
    /// \param columnIndex The zero based index of the column.
    ///
    /// \return The server's SQL type.
    // =======================================================================
    public int getSqlType(
                          short columnIndex
                         ) throws ErrorException
    {
        checkColumnNumber(columnIndex);

        // columnsPS_ is filled for every header field, so this works whether or not DSI metadata
        // was built.
        return columnsPS_.get(columnIndex).sqlType_;
    }

	
    // =======================================================================
    // Name: StringToInteger
    //
    /// \brief Takes a string representing a number and converts it to an
    ///        integer.
    ///
    /// \param string The bytes representing the number.
    /// \param stringOffset First index in the bytes where the value starts.
    /// \param stringLen Number of bytes to consider.
    /// \param index_ Receives the number of bytes consumed.
    ///
    /// \return The integer represented by the string.
    // =======================================================================
    private int stringToInteger(
                                   byte[] string,
                                   int stringOffset,
                                   int stringLen,
                                   Ref<Integer> index_
                                  )
    {
        assert null != string;
        assert stringLen >= 0;
        
        // Empty input returns 0 without setting index_.
        if (0 == stringLen)
        {
            return 0;
        }
        
        index_.valIs(0);
        
        // Text starting with 'n' counts as 3 characters and yields 0. A leading 'i', after an
        // optional '-', also counts as 3 characters and yields Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        if ('n' == string[stringOffset+index_.val()])
        {
            index_.valIs(index_.val()+3);
            return 0;
        }
        
        boolean isNegative = false;
        if ('-' == string[stringOffset+index_.val()])
        {
            isNegative = true;
            index_.valIs(index_.val()+1);

            if ('i' == string[stringOffset+index_.val()])
            {
                index_.valIs(index_.val()+3);
                return Integer.MIN_VALUE;
            }
        }
        else
            if ('i' == string[stringOffset+index_.val()])
            {
                index_.valIs(index_.val()+3);
                return Integer.MAX_VALUE;
            }

        // Accumulate the absolute value; the sign is applied afterwards.
        int returnValue = 0;
        // Digits are read until a non-digit, a zero byte or stringLen is reached. For "-42x" the
        // result is -42, with index_ at 3 counted from stringOffset. Values beyond the int range
        // wrap around, as int arithmetic does.
        while (index_.val() < stringLen && 0 != string[stringOffset+index_.val()] 
            && string[stringOffset+index_.val()] >= '0' 
            && string[stringOffset+index_.val()] <= '9')
        {
            returnValue *= 10;
            returnValue += (string[stringOffset+index_.val()] - '0');
            index_.valIs(index_.val()+1);
        }


        if (isNegative)
        {
            returnValue = -returnValue;
        }

        return returnValue;
    }

    

    // =======================================================================
    // Name: CharsBeforeTimezone
    //
    /// \brief Finds where timezone data begins, if it exists, by looking
    ///        for a sign.
    ///
    /// \param dataString string which may contain timezone data.
    /// \param offset Index in data string to start at.
    /// \param count Number of chars to consider.
    ///
    /// \return Index of the sign, or offset + count if there is none.
    // =======================================================================
    private static int charsBeforeTimezone(byte[] dataString, int offset, int count)
    {
        assert dataString != null;
        assert count >= 0;
        int signIndex = -1;

        int index;
        // Any '+' or '-' in the range ends the scan. The result is an index into dataString, not a
        // count from offset. For "10:15:30-03" with offset 0 and count 11 the result is 8.
        for (index = offset; index < offset + count; ++index)
        {
            if (('+' == dataString[index]) || ('-' == dataString[index]))
            {
                break;
            }
        }

        return index;
    }
	
    /***************************************************************************/
    /******************************** PRIVATE **********************************/
    /***************************************************************************/

    // =======================================================================
    // Name: checkColumnNumber
    //
    /// \brief Utility function that checks whether the specified column
    ///        exists and throws exceptions.
    ///
    /// \param columnIndex The zero based index of the column.
    // =======================================================================
    private void checkColumnNumber(
                                   short columnIndex
                                  ) throws ErrorException
    {
        // Valid indices are below columnsPS_.size(). The rejected index is passed as the message
        // parameter.
        if (columnsPS_.size() <= columnIndex)
        {
            throw new NClusterException(NClusterMessageKey.AD_INVALID_COLUMN_INDEX.name(), new String[] {Short.toString(columnIndex)});
        }
    }


    
    // =======================================================================
    // Name: decodeRowHeader
    //
    /// \brief Parses the row header specified at construction and populates
    ///        the DSI column metadata.
    // =======================================================================
    private void decodeRowHeader(ByteBuffer currentRow, boolean buildColumnMetadata) 
            throws ErrorException
    {    
        // Header layout: a 2-byte field count, then for each field a NUL-terminated label, a
        // 4-byte table OID, a 2-byte column number, a 4-byte type OID, a 2-byte type size, a
        // 4-byte type modifier and a 2-byte format code.
        ByteBuffer rowHeader = currentRow;
        if (null == rowHeader)
        {
            throw new NClusterException(NClusterMessageKey.AD_INVALID_ROW_HEADER.name());
        }

        int headOffset = 0;
        // Extract the number of fields in the header
        short numberOfFields = rowHeader.getShort(headOffset);
        
        headOffset += SIZE_INT16;
        
        for (short fieldIndex = 0; fieldIndex < numberOfFields; ++fieldIndex)
        {	
        	
        	//Read column label
        	StringBuilder dataString = new StringBuilder();
        	int i = 0;
        	// Each byte becomes one char here only to find the terminating zero byte. The char
        	// count therefore equals the label's byte length, and the label itself is decoded from
        	// the raw bytes as UTF-8 below.
        	char trueChar = (char)rowHeader.array()[headOffset + i];
        	while (trueChar != '\0'){
        		dataString.append(trueChar);
        		i++;
        		trueChar = (char)rowHeader.array()[headOffset + i];
        	}
        	
        	byte[] bytes = new byte[dataString.length()];
        	for (int j=0; j<dataString.length(); j++)
            {
            	bytes[j] = rowHeader.array()[headOffset+j];
            }
       	
        	
    		String label = null;
			try {
				label = new String(bytes,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
                headOffset += bytes.length;
                headOffset += 1;	// Skip NULL byte
	
                // First 4 bytes for rows are table OID
                headOffset += SIZE_INT32;
	
                // Skip 2 byte integer containing column number
                headOffset += SIZE_INT16; 
	
                // Get the object identifier for the column type
                int columnOID = rowHeader.getInt(headOffset);
                headOffset += SIZE_INT32;
	
                // Determine the column length /type modifier
	    
        		int columnLen = rowHeader.getShort(headOffset);
        		headOffset += SIZE_INT16;
	    
        		// A negative type size marks a variable-length type. Its length then comes from
        		// the type modifier, which includes a 4-byte header. varchar(10) carries 14,
        		// giving 10. numeric(10,2) carries (10 << 16 | 2) + 4 = 655366, giving 655362,
        		// which addDSIColumnInfo splits into precision 10 and scale 2. An unconstrained
        		// modifier of -1 gives -5.
        		if (0 > columnLen)
        		{
	            // types bit and varbit do not subtract the 4 byte header from the type modifier
                    if (columnOID == PSDECODER_VARBIT_OID || columnOID == PSDECODER_BIT_OID)
                    {
                        // Here the modifier is already the bit count: bit(8) carries 8, which is
                        // used as is.
                        columnLen = rowHeader.getInt(headOffset);
                    }
                    else
                    {
                        columnLen = rowHeader.getInt(headOffset)-4;
                    }
                }
                
                int columnScale = -1; // -1 means unspecified scale; it is only read for date/time types
                // Every header field adds one entry to columnsPS_, in header order, whether or not
                // DSI metadata is built. Column indices passed to the readers index into this
                // list.
                NClusterSettings.TypeInfo psTypeInfo = addPSColumnInfo(columnOID);
                if (TypeUtilities.isDateTimeType(psTypeInfo.sqlType_)){ 
                	// The modifier is read in place without advancing headOffset, so the single
                	// advance below covers both the length read and this scale read. timestamp(3)
                	// carries 3, which is used unchanged as the scale.
                	columnScale = rowHeader.getInt(headOffset);
                }
                headOffset += SIZE_INT32;
	    
                // Format code 0 means text, and every value reader in this class parses text.
                assert 0 == rowHeader.getShort(headOffset);
                headOffset += SIZE_INT16;
	    
                // Add the column metadata
                if (buildColumnMetadata)
                {
                    // columns_ is only filled when the flag is true; otherwise getColumns returns
                    // an empty vector while columnsPS_ still holds every column.
                    addDSIColumnInfo(
                                 label, 
                                 psTypeInfo, 
                                 columnOID, 
                                 columnLen, 
                                 columnScale
                                );

                }
             
        }    
        
        // Clear the current row cache to initialize its members
        clearCurrentRowCache();
    }    
    
    // =======================================================================
    // Name: addPSColumnInfo
    //
    /// \brief Adds a column to the list of columns within the row.
    ///
    /// \param PSTypeOID The PS type OID of the column.
    // =======================================================================
    private NClusterSettings.TypeInfo addPSColumnInfo(
                           int PSTypeOID) throws ErrorException
    {
        // typeMap_ is filled by getTypeMappings. An OID that is not in it falls back to the
        // UNKNOWN entry that getTypeMappings always adds last, so getTypeMappings must have run on
        // these connection settings before any decoder is built.
        NClusterSettings.TypeInfo psTypeInfo = settings_.connectionSettings_.typeMap_.get(PSTypeOID);
        
        if(psTypeInfo==null)
        {
        	// we did not find the type, so reset it to Unknown
        	psTypeInfo = settings_.connectionSettings_.typeMap_.get(PSDECODER_UNKNOWN_OID);
        }
        
        columnsPS_.add(psTypeInfo);
        
        return psTypeInfo;
    }

    // =======================================================================
    // Name: addDSIColumnInfo
    //
    /// \brief Adds a column to the list of DSI columns within the row.
    ///
    /// \param columnLabel The column label.
    /// \param psTypeInfo The PS type information of the column.
    /// \param PSTypeOID The PS type OID of the column.
    /// \param columnLen The column length / type modifier.
    /// \param columnScale The column scale, or -1 if unspecified.
    // =======================================================================
    private void addDSIColumnInfo(
                                  String columnLabel,
                                  NClusterSettings.TypeInfo psTypeInfo,
                                  int PSTypeOID,
                                  int columnLen,
                                  int columnScale
                                 ) throws ErrorException
    {
        

        // Create the column and metadata object
        TypeMetadata typeMetadata = TypeMetadata.createTypeMetadata(psTypeInfo.sqlType_);
        typeMetadata.setTypeName(psTypeInfo.name_);
        
        ColumnMetadata column = new ColumnMetadata(typeMetadata);
        column.setLabel(columnLabel);
        // The header carries only a label, so the label also serves as the column name.
        column.setName(column.getLabel());

        // Only these character-like OIDs are reported as case sensitive. All other types keep the
        // metadata default.
        if ( PSTypeOID == PSDECODER_BYTEA_OID || 
             PSTypeOID == PSDECODER_CHARACTER_OID || 
             PSTypeOID == PSDECODER_VARCHAR_OID ||
             PSTypeOID == PSDECODER_TEXT_OID ||
             PSTypeOID == PSDECODER_UUID_OID)
        {
                column.setCaseSensitive(true);
        }

        column.setUpdatable(Updatable.READ_ONLY);
        
        // Set the column length
        int remappedColumnLen = columnLen;
        if (TypeUtilities.isCharacterOrBinaryType(psTypeInfo.sqlType_))
        {
        	// Unspecified lengths (zero or negative, such as -5 for an unconstrained varchar, or
        	// any text column) and OIDs listed in lenAdjustTypeMap_ take the default length from
        	// NClusterTypeUtilities instead of the header value.
        	if(0 >= columnLen || settings_.connectionSettings_.lenAdjustTypeMap_.containsKey(PSTypeOID)){
        		remappedColumnLen = NClusterTypeUtilities.getDefaultTypeLength(PSTypeOID, 
                                                                      psTypeInfo.sqlType_, settings_.connectionSettings_);
        	}
            typeMetadata.setIntervalPrecision(remappedColumnLen);
            try
            {
                column.setColumnLength(remappedColumnLen);
            }
            catch (NumericOverflowException e)
            {
                // An overflowing column length is reported as AD_DATA_ERROR.
                throw new NClusterException(NClusterMessageKey.AD_DATA_ERROR.name());
            }
        }
        else
        {
            if (TypeUtilities.isExactNumericType(psTypeInfo.sqlType_))
            {
                // Only a positive numeric modifier carries precision and scale; the integer types
                // carry their type size here and, like any other value, use the per-type
                // defaults. A NUMERIC remapped to DOUBLE never reaches this branch, because DOUBLE
                // is not an exact numeric type.
                if(0 < columnLen && PSTypeOID == PSDECODER_NUMERIC_OID){
                    // Upper 16 bits are for precision, lower 16 bits are for the scale.
                    typeMetadata.setPrecision((short) ((columnLen >> 16) & 0xFFFF));
                    typeMetadata.setScale((short) (columnLen & 0xFFFF));
                }
                else
                {
                        NClusterTypeUtilities.SQLTypeInfo sqlTypeInfo = NClusterTypeUtilities.getTypeInfo(PSTypeOID, psTypeInfo.sqlType_, settings_.connectionSettings_);
                        
                        typeMetadata.setPrecision((short)sqlTypeInfo.columnSize_); // precision
                        typeMetadata.setScale((short) (sqlTypeInfo.maxScale_)); // scale
                }
            }
            else if (TypeUtilities.isDateTimeType(psTypeInfo.sqlType_))
            {
                NClusterTypeUtilities.SQLTypeInfo sqlTypeInfo = NClusterTypeUtilities.getTypeInfo(PSTypeOID, psTypeInfo.sqlType_, settings_.connectionSettings_);
                // A negative scale, either an unconstrained modifier or the -1 default, falls back
                // to the type's maximum scale.
                if(0 > columnScale)
                {
                	typeMetadata.setScale((short) (sqlTypeInfo.maxScale_));
                }
                else
                {
                	typeMetadata.setScale((short) columnScale);
                }
            }
        }

        // Set the column nullability
        column.setNullable(Nullable.NULLABLE);		

        // Add the column
        columns_.add(column);
    }
    

    // =======================================================================
    // Name: getCharColumn
    //
    /// \brief Gets a character column from PS. The UTF-8 data is converted
    ///        to a string and the requested offset and length are applied.
    // =======================================================================
    private boolean getCharColumn(
                                  short columnIndex,
                                  DataWrapper wrapper,
                                  long wrapperOffset,
                                  long wrapperLen,
                                  ByteBuffer currentRow
                                 )  throws ErrorException
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);

        byte[] binData = getChar(
                                   columnIndex,
                                   currentRow,
                                   isNull
                                  );

        String charData = null;
        
        // Check NULL
        if (isNull.val())
        {
            wrapper.setNull(wrapper.getType());
            return false;
        }
                      
		try {
			charData = new String(binData,"UTF-8");
		} catch (Exception e1) {
			throw new MuleException(e1);
		}
        
        DataWrapper converterWrapper = new DataWrapper();
        // Offset and length are applied to the decoded String, not to the UTF-8 bytes. The trimmed
        // text is read back as VARCHAR and then stored with the setter for the wrapper's type.
        boolean moreData = DSITypeUtilities.outputVarCharStringData(
                                                                    charData,
                                                                    converterWrapper, 
                                                                    wrapperOffset,
                                                                    wrapperLen
                                                                   );
        assert Types.VARCHAR == converterWrapper.getType();
        try
        {
            charData = converterWrapper.getVarChar();
        }
        catch (IncorrectTypeException pE)
        {
            assert false;
        }

        switch (wrapper.getType())
        {
            case java.sql.Types.BIT:
                wrapper.setChar(charData);
                break;
            case java.sql.Types.CHAR:
                wrapper.setChar(charData);
                break;
            case java.sql.Types.VARCHAR:
                wrapper.setVarChar(charData);
                break;
            case java.sql.Types.LONGVARCHAR:
                wrapper.setLongVarChar(charData);
                break;
            case java.sql.Types.BINARY:                
            case java.sql.Types.VARBINARY:                
            case java.sql.Types.LONGVARBINARY:                
                assert false;
            break;
            default:
            assert false;
            break;
        }
        return moreData;
    }

    
    	
    // =======================================================================
    // Name: getWCharColumn
    //
    /// \brief Gets a wide character column from PS. The UTF-8 data is
    ///        converted to a string and the requested offset and length
    ///        are applied.
    // =======================================================================
    private boolean getWCharColumn(
                                   short columnIndex,
                                   DataWrapper wrapper,
                                   long wrapperOffset,
                                   long wrapperLen,
                                   ByteBuffer currentRow
                                  )  throws ErrorException
    {
		Ref<Boolean> isNull = new Ref<Boolean>(false);
		
		byte[] binData = getChar(
		                   columnIndex,
		                   currentRow,
		                   isNull
		                  );
		
		String charData = null;
		
		// Check NULL
		if (isNull.val())
		{
            wrapper.setNull(wrapper.getType());
            return false;
		}
		 
		try {
			charData = new String(binData,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new MuleException(e1);
		}
		
		DataWrapper converterWrapper = new DataWrapper();
		boolean moreData = DSITypeUtilities.outputVarCharStringData(
		                                                            charData,
		                                                            converterWrapper, 
		                                                            wrapperOffset,
		                                                            wrapperLen
		                                                           );
		assert Types.VARCHAR == converterWrapper.getType();
        try
        {
            charData = converterWrapper.getVarChar();
        }
        catch (IncorrectTypeException pE)
        {
            assert false;
        }

        // The wide types use the same setters as the narrow ones, and VARBINARY is stored as a
        // VARCHAR string.
        switch (wrapper.getType())
        {
        case java.sql.Types.NCHAR:
            wrapper.setChar(charData);
            break;
        case java.sql.Types.NVARCHAR:
            wrapper.setVarChar(charData);
            break;
        case java.sql.Types.LONGNVARCHAR:
            wrapper.setLongVarChar(charData);
            break;
        case java.sql.Types.BIT:
            wrapper.setChar(charData);
            break;
        case java.sql.Types.VARBINARY:
            wrapper.setVarChar(charData);
            break;
        case java.sql.Types.BINARY:                
        case java.sql.Types.LONGVARBINARY:                
            assert false;
            break;
        default:
            assert false;
            break;
        }
        return moreData;
    }

	
    // =======================================================================
    // Name: getInt16Column
    //
    /// \brief Gets an int column from PS checking for null and setting the
    ///        buffer if necessary.
    // =======================================================================
    private boolean getInt16Column(
                                   short columnIndex,
                                   DataWrapper wrapper,
                                   ByteBuffer currentRow
                                  )  throws ErrorException
    {
        Ref<Boolean> isNull = new Ref<Boolean>(false);

        short number = getInt16(
                                 columnIndex,
                                 currentRow,
                                 isNull
                                );

        if (!isNull.val())
        {
            wrapper.setSmallInt(number);
        }
        else
        {
            wrapper.setNull(Types.SMALLINT);
        }
        return false;
    }

	
    // =======================================================================
    // Name: getInt32Column
    //
    /// \brief Gets an int column from PS checking for null and setting the
    ///        buffer if necessary.
    // =======================================================================
    private boolean getInt32Column(
                                   short columnIndex,
                                   DataWrapper wrapper,
                                   ByteBuffer currentRow
                                  )  throws ErrorException
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);

        int number = getInt32(
                              columnIndex,
                              currentRow,
                              isNull
                             );

         // Check NULL
        if (isNull.val())
        {
             wrapper.setNull(Types.INTEGER);
        }
        else
        {
             wrapper.setInteger(number);
        }

        return false;
    }

	
    // =======================================================================
    // Name: getInt64Column
    //
    /// \brief Gets a big int column from PS checking for null and setting the
    ///        buffer if necessary.
    // =======================================================================
    private boolean getInt64Column(
                                   short columnIndex,
                                   DataWrapper wrapper,
                                   ByteBuffer currentRow
                                  )  throws ErrorException
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);

        long bigNumber = getInt64(
                                  columnIndex,
                                  currentRow,
                                  isNull
                                 );

        // Check NULL
        if (isNull.val())
        {
            wrapper.setNull(Types.BIGINT);
        }
        else
        {
            wrapper.setBigInt(bigNumber);
        }

        return false;
    }
    
	
    // =======================================================================
    // Name: getSingleColumn
    //
    /// \brief Gets a single column from PS checking for null and setting the
    ///        buffer if necessary.
    // =======================================================================
    private boolean getSingleColumn(
                                    short columnIndex,
                                    DataWrapper wrapper,
                                    ByteBuffer currentRow
                                   )  throws ErrorException
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);

        float singleNumber = getSingle(
                                       columnIndex,
                                       currentRow,
                                       isNull
                                      );

        // Check NULL
        if (isNull.val())
	    {
            wrapper.setNull(Types.FLOAT);
	    }
	    else
	    {
	        wrapper.setFloat(singleNumber);
	    }

        return false;
    }

	
    // =======================================================================
    // Name: getDoubleColumn
    //
    /// \brief Gets a double column from PS checking for null and setting the
    ///        buffer if necessary.
    // =======================================================================
    private boolean getDoubleColumn(
                                    short columnIndex,
                                    DataWrapper wrapper,
                                    ByteBuffer currentRow
                                   )  throws ErrorException
    {
    	// Read the textual representation of the value and convert it to a double.
        int columnOffset = getColumnOffset(columnIndex, currentRow);
        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;

        // Check NULL
        if (PS_NULL_DATA == columnLen)
        {
            wrapper.setNull(wrapper.getType());
            return false;
        }
		
        StringBuilder dataString = new StringBuilder();
        for (int i=0; i<columnLen; i++)
        {
        	char trueChar = (char)currentRow.array()[columnOffset+i];
        	dataString.append(trueChar);
        }

        assert Types.DOUBLE == wrapper.getType() || Types.FLOAT == wrapper.getType();

        double number = NumberConverter.toDouble(dataString.toString());

        switch (wrapper.getType())
        {
            case java.sql.Types.FLOAT:
                wrapper.setFloat(number);
                break;
            case java.sql.Types.DOUBLE:
                wrapper.setDouble(number);
                break;
            default:
                assert false;
                break;
            }

        return false;
    }

	
    // =======================================================================
    // Name: getBooleanColumn
    //
    /// \brief Gets a boolean column from PS checking for null and setting
    ///        the buffer if necessary.
    // =======================================================================
    private boolean getBooleanColumn(
                                     short columnIndex,
                                     DataWrapper wrapper,
                                     ByteBuffer currentRow
                                    )  throws ErrorException
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);

        boolean binary = getBoolean(
                                    columnIndex,
                                    currentRow,
                                    isNull
                                   );

        // Check NULL
        if (isNull.val())
        {
            wrapper.setNull(Types.BOOLEAN);
        }
        else
        {
            wrapper.setBit(binary);
        }

        return false;
    }

	
    // =======================================================================
    // Name: getBinaryColumn
    //
    /// \brief Handles setting a binary wrapper for binary columns. The
    ///        pgbytea escaped data is decoded starting at the requested
    ///        offset, resuming from the previous read position if possible.
    // =======================================================================
    private boolean getBinaryColumn(
                                    short columnIndex,
                                    DataWrapper wrapper,
                                    long wrapperOffset,
                                    long wrapperLen,
                                    ByteBuffer currentRow
                                   )
    {

        Ref<Boolean> isNull = new Ref<Boolean>(false);
        
        // The escaped bytes are copied out of the row on every call; only the decoding positions
        // carry over between calls.
        byte[] pgbytea_escaped = getEncodedBinary(
        		columnIndex,
        		currentRow,
        		isNull
        );
        
        // Check NULL
        if (isNull.val())
        {
            wrapper.setNull(wrapper.getType());
            return false;
        }

        // Start from the beginning by default.
        Pair<Long, Long> resultsPos = new Pair<Long, Long>(0L, 0L);
                
        
        ////////////////////////////////////////////////////////////////////////////////
        // If previous fetch occurred at offset less then current offset, then
        // use those values to get a head start, rather than starting from the
        // begining.

        Pair<Long, Long> prevResultsPos = binaryOffsets_.get(columnIndex);
        // Resuming only works forward. A saved position past the requested offset cannot be
        // rewound, so decoding then restarts at the first byte. first() counts decoded bytes and
        // second() is the matching position in the escaped data.
        if( (null != prevResultsPos) && 
            prevResultsPos.first() <= wrapperOffset)
        {
            // This is the same pair object held in binaryOffsets_, so the position updates below
            // also change the stored entry.
            resultsPos = prevResultsPos;
        }
        
        // Skip decoded bytes until the requested offset is reached.
        while( (resultsPos.first() < wrapperOffset ) && 
               (resultsPos.second() < pgbytea_escaped.length) )
        {
            // Escaped widths: a plain byte takes 1, a doubled backslash takes 2, and a backslash
            // with three octal digits takes 4. Each of these yields exactly one decoded byte.
            if(pgbytea_escaped[(int) (long) resultsPos.second()] != '\\') {
            	resultsPos.secondIs(resultsPos.second() + 1);
            } else if (pgbytea_escaped[(int) (long) resultsPos.second() + 1] != '\\') {
            	resultsPos.secondIs(resultsPos.second() + 4);
            } else {
            	resultsPos.secondIs(resultsPos.second() + 2);
            }
        	resultsPos.firstIs(resultsPos.first() + 1);
        }        

        // Decode the requested bytes.
        ByteArrayOutputStream wrapperBytes = new ByteArrayOutputStream();
        // A wrapperLen of -1 reads to the end of the value. If wrapperOffset lies beyond the
        // decoded length, nothing is written, an empty array is stored, and false is returned.
        while(((resultsPos.first() - wrapperOffset) < wrapperLen  || -1 == wrapperLen ) && 
              (resultsPos.second() < pgbytea_escaped.length) )
        {
            // As a worked example, the escape \101 gives 1*64 + 0*8 + 1 = 65 and \377 gives 3*64 +
            // 7*8 + 7 = 255. write keeps only the low 8 bits of the sum.
            if(pgbytea_escaped[(int) (long) resultsPos.second()] != '\\') {
            	// Each character should either be either character byte or escaped sequence
            	wrapperBytes.write(pgbytea_escaped[(int) (long) resultsPos.second()]);
                resultsPos.secondIs(resultsPos.second() + 1);
            } else if (pgbytea_escaped[(int) (long) resultsPos.second() + 1] != '\\') {
            	// Backslash followed by a 3 digit octal value
            	wrapperBytes.write(
                        ((byte) (pgbytea_escaped[(int) (long) resultsPos.second() + 1]-'0') * 64)
                        + 
                        ((byte) (pgbytea_escaped[(int) (long) resultsPos.second() + 2] - '0') * 8)
                        + 
                        (byte) (pgbytea_escaped[(int) (long) resultsPos.second() + 3]-'0') );
            	resultsPos.secondIs(resultsPos.second() + 4);
            	} else {
            		resultsPos.secondIs(resultsPos.second() + 2);
            		wrapperBytes.write('\\');
            	}
        	resultsPos.firstIs(resultsPos.first() + 1);
        }

        /////////////////////////////////////////////////////////////////////////////////
        // Fill in the data in the user's buffer to be returned.
        switch (wrapper.getType())
        {
            case java.sql.Types.BINARY:
            	wrapper.setBinary(wrapperBytes.toByteArray());
                break;
            case java.sql.Types.VARBINARY:
            	wrapper.setVarBinary(wrapperBytes.toByteArray());
                break;
            case java.sql.Types.LONGVARBINARY:
            	wrapper.setLongVarBinary(wrapperBytes.toByteArray());
            default:
                // The only binary types should be handled by this function.
                break;
        }

        // Save the position so a later read can resume from it.
        binaryOffsets_.put(columnIndex, resultsPos);
        // More data remains if the end of the PS representation was not reached
        return ((resultsPos.second()) < pgbytea_escaped.length);
    }

	
    // =======================================================================
    // Name: getNumericColumn
    //
    /// \brief Gets a numeric column from PS. There is no attempt to check
    ///        for precision and scale at present.
    // =======================================================================
    private boolean getNumericColumn(
                                     short columnIndex,
                                     DataWrapper wrapper,
                                     ByteBuffer currentRow
                                    ) throws ErrorException
    {
    	// Read the textual representation of the value and convert it to a number.
        int columnOffset = getColumnOffset(columnIndex, currentRow);
        int columnLen = currentRow.getInt(columnOffset);
        columnOffset += SIZE_INT32;

        // Check NULL
        if (PS_NULL_DATA == columnLen)
        {
            wrapper.setNull(wrapper.getType());
            return false;
        }
		
        StringBuilder dataString = new StringBuilder();
        for (int i=0; i<columnLen; i++)
        {
        	char trueChar = (char)currentRow.array()[columnOffset+i];
        	dataString.append(trueChar);
        }

        assert Types.NUMERIC == wrapper.getType() || Types.DECIMAL == wrapper.getType();
        BigDecimal numeric;
        switch (wrapper.getType())
        {
            case java.sql.Types.NUMERIC:
                // NUMERIC and DECIMAL parse the same text in the same way; only the setter
                // differs.
                numeric = NumberConverter.toBigDecimal(dataString.toString(),-1);
                wrapper.setNumeric(numeric);
                break;
            case java.sql.Types.DECIMAL:
                numeric = NumberConverter.toBigDecimal(dataString.toString(),-1);
                wrapper.setDecimal(numeric);
                break;
            default:
                assert false;
                break;
        }

        return false;
    }

	
    // =======================================================================
    // Name: getDateColumn
    //
    /// \brief Gets a date column from PS.
    // =======================================================================
    private boolean getDateColumn(
                                  short columnIndex,
                                  DataWrapper wrapper,
                                  ByteBuffer currentRow
                                 ) throws ErrorException        
    {

		// Get the PS representation of the date from the column
		Ref<Boolean> isNull = new Ref<Boolean>(false);

		byte[] binData = getChar(
                               columnIndex,
                               currentRow,
                               isNull
                              );

		String dateString = null;

		// Check NULL
		if (isNull.val())
		{
            wrapper.setNull(wrapper.getType());
             return false;
		}
		try {
    		dateString = new String(binData,"UTF-8");	
		} catch (Exception e1) {
			throw new MuleException(e1);
		}

		// Fill out the user's buffer
		try {
			// Any failure while parsing the date text is raised as MuleException.
			wrapper.setDate(
					TimestampUtils.toDate(null, dateString)
					);
		}
		catch (Exception e)
		{
			throw new MuleException(e);
		}

		return false;
    }

	
    // =======================================================================
    // Name: getTimeColumn
    //
    /// \brief Gets a time column from PS.
    // =======================================================================
    private boolean getTimeColumn(
                                  short columnIndex,
                                  DataWrapper wrapper,
                                  ByteBuffer currentRow
                                 ) throws ErrorException 
    {

		// Get the PS representation of the time from the column
		Ref<Boolean> isNull = new Ref<Boolean>(false);

		byte[] binData = getChar(
		                   columnIndex,
		                   currentRow,
		                   isNull
		                  );
		
		String timeString = null;
		
		// Check NULL
		if (isNull.val())
		{
			wrapper.setNull(wrapper.getType());
			return false;
		}
		 
		try 
		{
			timeString = new String(binData,"UTF-8");	
		} 
		catch (Exception e1) 
		{
			throw new MuleException(e1);
		}

		// Fill out the user's buffer.
		try {
			wrapper.setTime(TimestampUtils.toTime(null,timeString));
		}
		catch (SQLException e)
		{
			throw new MuleException(e);
		}

		return false;
    }

	
    // =======================================================================
    // Name: getTimestampColumn
    //
    /// \brief Gets a timestamp column from PS.
    // =======================================================================
    private boolean getTimestampColumn(
    		short columnIndex,
    		DataWrapper wrapper,
			ByteBuffer currentRow
    		) throws ErrorException    
    {

		// Get the PS representation of the time from the column
		Ref<Boolean> isNull = new Ref<Boolean>(false);

		byte[] binData = getChar(
		                   columnIndex,
		                   currentRow,
		                   isNull
		                  );

		String timestampString = null;
		
		// Check NULL
		if (isNull.val())
		{
			wrapper.setNull(wrapper.getType());
			return false;
		}
		 

		try {
			timestampString = new String(binData,"UTF-8");	
		} catch (Exception e1) {
			throw new MuleException(e1);
		}

		// Fill out the user's buffer.
		try {
			wrapper.setTimestamp(TimestampUtils.toTimestamp(null, timestampString));
		}
		catch (SQLException e)
		{
			throw new MuleException(e);
		}

		return false;
    }
	
    // =======================================================================
    // Name: getColumnOffset
    //
    /// \brief Obtains the column offset within the row, the offset represents
    ///        the offset data at which there is a 4-byte signed int
    ///        specifying the column length followed by the column contents.
    // =======================================================================
    private int getColumnOffset(
                                short columnIndex,
                                ByteBuffer currentRow
                               )
    {
        
        // Return the cached result if it was already computed

        if (highestColumnCached_ >= columnIndex)
        {
            // Entry i holds the offset of column i's 4-byte length prefix in the row it was
            // computed from. Entries are valid only for that row; clearCurrentRowCache is what
            // discards them, and the constructor calls it once the header is parsed.
            return columnOffsetCache_.get(columnIndex);
        }


	
        // Initialize iteration for first column that we didn't already
        // cache the offset for.

        int offset = 0;

        // Number of columns in the row
        short numberOfFields = currentRow.getShort(offset);
        
        // Move past numberOfFields
        offset += SIZE_INT16;


        
        // Row layout: a 2-byte field count, then for each column a 4-byte length (-1 for NULL)
        // followed by that many data bytes. With a first value of "12" and a NULL second value,
        // column 0 starts at 2, column 1 at 2+4+2 = 8, and column 2 at 8+4 = 12.
        short columnIterator = 0;
        
        // If there are previous cache entries, then start from those
        if(highestColumnCached_ >= 0)
        {
            // Walking resumes from the highest cached column instead of the row start. Its cached
            // offset is written back unchanged on the loop's first pass.
            offset = columnOffsetCache_.get(highestColumnCached_);
            columnIterator = highestColumnCached_;
        }        
        
        // The walk is bounded by numberOfFields as well as columnIndex, so it never reads past the
        // last column's data.
        for(;
            columnIterator < columnIndex && columnIterator < numberOfFields; 
            ++columnIterator)
        {
            // Entries are filled in column order from a list that is never empty. The current
            // index is therefore either already present or exactly the next one to append.
            if (columnIterator < columnOffsetCache_.size())
            {
                columnOffsetCache_.set(columnIterator, offset);
            } else
            {
                columnOffsetCache_.add(offset);
            }
            int columnLen = currentRow.getInt(offset);


            // If the column is NULL, ignore it
            if (PS_NULL_DATA == columnLen)
	        {
                // A NULL column has no data bytes, so only its length prefix is skipped.
                columnLen = 0;
	        }

            // Move past the length bytecount + len bytes of the column data
            offset += SIZE_INT32 + columnLen;
        }
        highestColumnCached_ = columnIndex;
        
        if (columnIndex < columnOffsetCache_.size())
        {
            columnOffsetCache_.set(columnIndex, offset);
        } else
        {
            columnOffsetCache_.add(offset);
        }
        // The offset points at the length prefix, not the data. Every reader reads the length here
        // and then adds SIZE_INT32 to reach the value bytes.
        return offset;
    }

	
	
    // Row cache state
    
    // (offset, numberOfBytesRead) pairs per column used to speed up reads at offsets.
    private HashMap<Short, Pair<Long, Long>> binaryOffsets_ = new HashMap<Short, Pair<Long, Long>>();
	

    private static void populateKnownTypeMap() {
    	  static_knownTypeMap.put(PSDECODER_BOOLEAN_OID, java.sql.Types.BOOLEAN);
          static_knownTypeMap.put(PSDECODER_BYTEA_OID, java.sql.Types.BINARY);
          static_knownTypeMap.put(PSDECODER_BIGINT_OID, java.sql.Types.BIGINT);
          static_knownTypeMap.put(PSDECODER_SMALLINT_OID, java.sql.Types.SMALLINT);
          static_knownTypeMap.put(PSDECODER_INTEGER_OID, java.sql.Types.INTEGER);
          static_knownTypeMap.put(PSDECODER_TEXT_OID, java.sql.Types.LONGVARCHAR);
          static_knownTypeMap.put(PSDECODER_REAL_OID, java.sql.Types.REAL);
          static_knownTypeMap.put(PSDECODER_DOUBLEPRECISION_OID, java.sql.Types.DOUBLE);
          static_knownTypeMap.put(PSDECODER_CHARACTER_OID, java.sql.Types.CHAR);
          static_knownTypeMap.put(PSDECODER_VARCHAR_OID, java.sql.Types.VARCHAR);
          static_knownTypeMap.put(PSDECODER_DATE_OID, java.sql.Types.DATE);
          static_knownTypeMap.put(PSDECODER_TIME_OID, java.sql.Types.TIME);
          static_knownTypeMap.put(PSDECODER_TIMESTAMP_OID, java.sql.Types.TIMESTAMP);
          static_knownTypeMap.put(PSDECODER_TIMESTAMPTZ_OID, java.sql.Types.TIMESTAMP);
          static_knownTypeMap.put(PSDECODER_TIMETZ_OID, java.sql.Types.TIME);
          // Note: The interval type is mapped to VARCHAR since DSI uses a single type metadata
          // for the entire result set and interval attributes may differ between rows.
          static_knownTypeMap.put(PSDECODER_INTERVAL_OID, java.sql.Types.VARCHAR);
          static_knownTypeMap.put(PSDECODER_BIT_OID, java.sql.Types.CHAR);
          // varbit maps to VARBINARY, which getColumn routes to getWCharColumn, so its values are
          // read as characters rather than decoded as bytea escapes.
          static_knownTypeMap.put(PSDECODER_VARBIT_OID, java.sql.Types.VARBINARY);
          static_knownTypeMap.put(PSDECODER_NUMERIC_OID, java.sql.Types.NUMERIC);
          static_knownTypeMap.put(PSDECODER_UUID_OID, java.sql.Types.VARCHAR);
          static_knownTypeMap.put(PSDECODER_UNKNOWN_OID, java.sql.Types.VARCHAR);
    }

    /**
     * This map is shared by all connections and maps an OID to a java.sql.Types code.
     * populateKnownTypeMap fills it once, and getTypeMappings extends it with the ip4 and ip4range
     * OIDs.
     */
    private static ConcurrentHashMap<Integer, Integer> static_knownTypeMap = new ConcurrentHashMap<Integer, Integer>();
  
    public static void getTypeMappings(NClusterSettings.StatementSettings settings) throws ErrorException
    {
    	// Builds connectionSettings_.typeMap_ with one entry per OID the server returns. It then
    	// adds the UNKNOWN entry that addPSColumnInfo falls back on.
    	assert null != settings;

    	// The known type map is shared, so it is only populated once
    	synchronized (static_knownTypeMap) {
    		if (static_knownTypeMap.isEmpty() == true) {
    			populateKnownTypeMap();
    		}
    	}

    	settings.connectionSettings_.logger_.logDebug("ElteTix", "PSDecoder", "GetTypeMappings", "ENTER MULE: dataTypes");
    	Mule.MuleErrorInfo errInfo = null;
    	try {
    		errInfo = Mule.dataTypes(settings.muleStatementContext_);
    	} catch (Exception e) {
    		throw new NClusterException(NClusterMessageKey.AD_DATA_ERROR.name());
    	}
    	settings.connectionSettings_.logger_.logDebug("ElteTix", "PSDecoder", "GetTypeMappings", "EXIT MULE: dataTypes");
    	// Both the call and its reported status are checked. A failed status is raised as
    	// MuleException carrying the error info.
    	if (Mule.isSuccess(errInfo) != true)
    	{
    		throw new MuleException(errInfo);
    	}


    	boolean endOfData = false;
    	int bufferIndex = 0;
    	Mule.MuleFetchRet fetchData = null;
    	// Type rows may arrive in several batches, so fetching repeats until a batch reports
    	// endOfData_.
    	do {
    		settings.connectionSettings_.logger_.logDebug("ElteTix", "PSDecoder", "GetTypeMappings", "ENTER MULE: fetch");
    		try {
        		fetchData = Mule.fetch(settings.muleStatementContext_, Integer.MAX_VALUE);
        	} catch (Exception e) {
        		throw new MuleException(e);
        	}
    		settings.connectionSettings_.logger_.logDebug("ElteTix", "PSDecoder", "GetTypeMappings", "EXIT MULE: fetch");
    		if (Mule.isSuccess(fetchData.errInfo_) != true)
    		{
    			throw new MuleException(fetchData.errInfo_);	
    		}

    		// Read through result set list
    		for (ByteBuffer currentResult : fetchData.results_)
    		{
    			// Each row gets read into a different byte buffer object
    			bufferIndex = 0;

    			// Number of columns (expected always to be 3)
    			assert 3 == currentResult.getShort(bufferIndex);
          	  	// After the count, each row holds three text values, each one a 4-byte length
          	  	// followed by UTF-8 bytes: the type OID, the type name and the type length. The
          	  	// OID and the length are parsed as numbers below.
          	  	bufferIndex=bufferIndex+SIZE_INT16;

          	  	// Data Type oid
          	  	int dataLen = currentResult.getInt(bufferIndex);
          	  	bufferIndex += SIZE_INT32;
          	  	String pgColumn = null;
          	  	try {
          	  		pgColumn = new String(currentResult.array(), bufferIndex, dataLen, "UTF-8");
          	  		
          	  	} catch (Exception e) {
          	  		throw new MuleException(e);
          	  	}
          	  	bufferIndex += dataLen;
          	  	 	  	  	  
          	  	// Data type name
          	  	dataLen = currentResult.getInt(bufferIndex);
          	  	bufferIndex += SIZE_INT32;
          	  	String dataTypeName= null;
          	  	try {
          	  		dataTypeName = new String(currentResult.array(), bufferIndex, dataLen, "UTF-8");
          	  		
          	  	} catch (Exception e) {
          	  		throw new MuleException(e);
          	  	}
          	  	bufferIndex += dataLen;
          	  	
          	  	// Data Length
          	  	dataLen = currentResult.getInt(bufferIndex);
          	  	bufferIndex += SIZE_INT32;
          	  	String dataLength = null;
          	  	try {
          	  		dataLength = new String(currentResult.array(), bufferIndex, dataLen, "UTF-8");
          	  		
          	  	} catch (Exception e) {
          	  		throw new MuleException(e);
          	  	}
          	  	
          	  	int pgColumnOID = NumberConverter.toInt(pgColumn);          	
          	  	int dataLengthInt = NumberConverter.toInt(dataLength);
              
          	  	Integer matchType = static_knownTypeMap.get(pgColumnOID);
          	  	if (matchType != null)
                {                	
          	  		// Map numerics to decimal when requested. Numerics and decimals requested as
          	  		// doubles are mapped to double, which can also hold infinite and undefined values.
          	  		if (matchType.intValue() == java.sql.Types.NUMERIC &&
          	  			settings.connectionSettings_.numericAsDecimal_) {
          	  			// numericAsDecimal_ is applied first, so when both flags are set
          	  			// numericAsDouble_ wins: NUMERIC becomes DECIMAL and then DOUBLE.
          	  			matchType = java.sql.Types.DECIMAL;
          	  		}
          	  		
          	  		if ((matchType.intValue() == java.sql.Types.NUMERIC ||
    	  	    		   matchType.intValue() == java.sql.Types.DECIMAL) &&
    	  	    		   settings.connectionSettings_.numericAsDouble_) {
          	  			
    	  	    		matchType = java.sql.Types.DOUBLE;
    	  	    	}
          	    	
          	    	// With byteaAsVarchar_ set, bytea is reported as VARCHAR instead of BINARY.
          	    	if (pgColumnOID == PSDECODER_BYTEA_OID && 
          	    		settings.connectionSettings_.byteaAsVarchar_) {
          	    		matchType = java.sql.Types.VARCHAR;
          	    	}

          	    	boolean hasTZData = false;
          	    	if (pgColumnOID == PSDECODER_TIMETZ_OID || pgColumnOID == PSDECODER_TIMESTAMPTZ_OID)
          	    	{
          	    		hasTZData = true;
          	    		// The time zone types get fixed lengths whatever the server reports: 25
          	    		// for timetz and 35 for timestamptz. Both lengths are also recorded in
          	    		// lenAdjustTypeMap_.
          	    		if (pgColumnOID == PSDECODER_TIMETZ_OID)
          	    		{
          	    			settings.connectionSettings_.lenAdjustTypeMap_.put(pgColumnOID, 25);
          	    			dataLengthInt = 25;
          	    		}
          	    		else
          	    		{
          	    			settings.connectionSettings_.lenAdjustTypeMap_.put(pgColumnOID, 35);
          	    			dataLengthInt = 35;
          	    		}
          	    	}

          	    	// UUIDs come back with variable length; a UUID string is 36 characters
          	    	if (pgColumnOID == PSDECODER_UUID_OID) {
          	    		// 36 is 32 hex digits plus 4 hyphens.
          	    		dataLengthInt = 36;
          	    		settings.connectionSettings_.lenAdjustTypeMap_.put(pgColumnOID,dataLengthInt);
          	    	}
          	    	NClusterSettings.TypeInfo mapEntry=new NClusterSettings.TypeInfo();
          	    	mapEntry.name_=dataTypeName;
          	    	mapEntry.dataLength_=dataLengthInt;
          	    	mapEntry.sqlType_=matchType.intValue();
          	    	mapEntry.isUnknown_=false;
          	    	mapEntry.hasTZdata_=hasTZData;
                  settings.connectionSettings_.typeMap_.put(pgColumnOID, mapEntry);
                }
                else
                {
                	
                	// The shared static map is extended here. On later calls, for any connection,
                	// these OIDs take the known-type branch as VARCHAR with isUnknown_ false; on
                	// this call the entry is still marked unknown. 15 fits the longest dotted IPv4
                	// address, 255.255.255.255.
                	if (dataTypeName.equals("ip4")) {
                		dataLengthInt = 15;
                		static_knownTypeMap.put(pgColumnOID, java.sql.Types.VARCHAR);
                		settings.connectionSettings_.lenAdjustTypeMap_.put(pgColumnOID,dataLengthInt);
                	} else if (dataTypeName.equals("ip4range")) {
                		dataLengthInt = 32;
                		static_knownTypeMap.put(pgColumnOID, java.sql.Types.VARCHAR);
                		settings.connectionSettings_.lenAdjustTypeMap_.put(pgColumnOID,dataLengthInt);
                	}
                	// Add unknown types as varchar
                	NClusterSettings.TypeInfo mapEntry=new NClusterSettings.TypeInfo();
          	    	// Any other unmatched type is exposed as VARCHAR with the server's length and
          	    	// isUnknown_ set.
          	    	mapEntry.name_=dataTypeName;
          	    	mapEntry.dataLength_=dataLengthInt;
          	    	mapEntry.sqlType_=java.sql.Types.VARCHAR;
          	    	mapEntry.isUnknown_=true;
          	    	mapEntry.hasTZdata_=false;
                    settings.connectionSettings_.typeMap_.put(pgColumnOID, mapEntry);
                }
    		}



    		endOfData = fetchData.endOfData_;
    	} while(endOfData != true);
    	
    	// Use Unknown for items not found in the types list
    	NClusterSettings.TypeInfo mapEntry=new NClusterSettings.TypeInfo();
    	// This entry is added after the loop, so it replaces any entry the server returned for OID
    	// 705. Its dataLength_ is PS_NULL_DATA, which is -1.
    	mapEntry.name_="unknown";
    	mapEntry.dataLength_=PS_NULL_DATA;
    	mapEntry.sqlType_=java.sql.Types.VARCHAR;
    	mapEntry.isUnknown_=true;
    	mapEntry.hasTZdata_=false;
        settings.connectionSettings_.typeMap_.put(PSDECODER_UNKNOWN_OID, mapEntry);
    }

    }
