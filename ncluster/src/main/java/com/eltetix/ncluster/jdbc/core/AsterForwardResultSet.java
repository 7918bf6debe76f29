package com.eltetix.ncluster.jdbc.core;

import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.exceptions.ExceptionConverter;
import com.simba.jdbc.SForwardResultSet;
import com.simba.jdbc.SStatement;
import com.simba.support.ILogger;
import com.simba.utilities.conversion.TypeConverter;

import java.sql.SQLException;

/**
 * Overrides the string and floating point getters so they read straight through getData into a
 * wrapper created by this class.
 */
public class AsterForwardResultSet extends SForwardResultSet {

    protected AsterForwardResultSet(SStatement parentStatement,
            IResultSet resultSet, ILogger logger) throws SQLException {
        super(parentStatement, resultSet, logger);
    }
    /** {@inheritDoc}
     * @exclude
     */
    @Override
    public String getString(int columnIndex) throws SQLException {

        // Check if statement has been closed or ResultSet has been closed.
        checkIfOpen();

        // Close current stream if any.
        closeCurrentStream();

        // Check that the column number is valid.
        checkIfValidColumnNumber(columnIndex);

        // Check that the row number is valid.
        checkIfValidRowNumber();

        // Subtract by 1 to get column index.
        columnIndex = columnIndex - 1;

        // columnIndex was validated above as the JDBC 1-based index and is now 0-based for
        // getData, so column 1 reads index 0.
        DataWrapper dataWrapper = new DataWrapper();
        dataWrapper.setChar("");

        try {
            m_resultSet.getData(columnIndex, 0, -1, dataWrapper);

            // Set before returning so that wasNull() describes this column, whether or not a value
            // is returned.
            m_wasLastValueNull = dataWrapper.isNull();

            if (!m_wasLastValueNull) {
                return dataWrapper.getChar();
            }
        } catch (Exception e) {
            // Throw SQLException
            throw ExceptionConverter.toSQLException(e, m_warningListener);
        }

        // Reached only when the value is SQL NULL; JDBC getString returns null in that case.
        return null;
    }
    
    @Override
    public double getDouble(int columnIndex) throws SQLException {

        // Check if statement has been closed or ResultSet has been closed.
        checkIfOpen();

        // Close current stream if any.
        closeCurrentStream();

        // Check that the column number is valid.
        checkIfValidColumnNumber(columnIndex);

        // Check that the row number is valid.
        checkIfValidRowNumber();

        // Subtract by 1 to get column index.
        columnIndex = columnIndex - 1;

        DataWrapper dataWrapper = new DataWrapper();
        dataWrapper.setDouble(0);
        try {
            m_resultSet.getData(columnIndex, 0, -1, dataWrapper);

            // The flag is recorded before conversion, so wasNull() stays correct even though a
            // NULL column still returns the converted wrapper value.
            m_wasLastValueNull = dataWrapper.isNull();

            return TypeConverter.toDouble(dataWrapper, m_warningListener);

        } catch (Exception e) {
            // Throw SQLException
            throw ExceptionConverter.toSQLException(e, m_warningListener);
        }
    }  
    
    /** {@inheritDoc}
     * @exclude
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {

        // Check if statement has been closed or ResultSet has been closed.
        checkIfOpen();

        // Close current stream if any.
        closeCurrentStream();

        // Check that the column number is valid.
        checkIfValidColumnNumber(columnIndex);

        // Check that the row number is valid.
        checkIfValidRowNumber();

        // Subtract by 1 to get column index.
        columnIndex = columnIndex - 1;

        DataWrapper dataWrapper = new DataWrapper();
        dataWrapper.setFloat(0.0);
        try {
            // Any failure in the fetch or the conversion reaches the caller as a SQLException
            // built with this result set's warning listener.
            m_resultSet.getData(columnIndex, 0, -1, dataWrapper);

            m_wasLastValueNull = dataWrapper.isNull();

            return TypeConverter.toFloat(dataWrapper, m_warningListener);

        } catch (Exception e) {
            // Throw SQLException
            throw ExceptionConverter.toSQLException(e, m_warningListener);
        }
    }  
}
