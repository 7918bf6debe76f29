package com.eltetix.ncluster.jdbc.core;

import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.exceptions.ExceptionConverter;
import com.simba.jdbc.SConnection;
import com.simba.jdbc.SForwardResultSet;
import com.simba.jdbc.SPreparedStatement;
import org.postgresql.util.PGbytea;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AsterPreparedStatement extends SPreparedStatement {

    public AsterPreparedStatement(String sql, IStatement iStatement,
            SConnection parentConnection, int scrollType) throws SQLException {
        super(sql, iStatement, parentConnection, scrollType);
    }
    /** {@inheritDoc}
     * @exclude
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x)
            throws SQLException {
        // Bytes are sent as a bytea-escaped string.
        String param = PGbytea.toPGString(x);
        // Goes through setString, so the bytes are bound as the escaped text, never as raw bytes.
        setString(parameterIndex, param);
    }
   /** 
    * {@inheritDoc}
    * @exclude
    */
    @Override
    public synchronized void setBinaryStream(int parameterIndex,
            InputStream x,int length) throws 
		    SQLException {
	    // Every failure, including an IOException from the stream, reaches the caller as a
	    // SQLException.
	    try{
	        // Check if statement has been closed.
	        checkIfOpen();
	        
	        // Check if within range.
	        checkValidParameterIndex(parameterIndex);
	        
	        // Fetched before the null check because setNull needs the parameter's declared type.
	        // parameterIndex is 1-based and the metadata list is 0-based.
	        TypeMetadata metadata =
	                m_parameterMetadata.get(parameterIndex - 1).getTypeMetadata();
	        
	        // A null stream binds SQL NULL and length is ignored.
	        if(null == x){
	            
	            setNull(parameterIndex, metadata.getType());    
	        }else{
	            // Up to length bytes are read, however many reads the stream takes. A negative
	            // length throws IllegalArgumentException, which the catch below converts.
	            byte[] raw= x.readNBytes(length);
	            setBytes(parameterIndex, raw);
	        }
	    } catch (Exception e) {
	        // Throw SQLException
	        throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
	    }
	}
	    
	 /**
	  * Creates a new ResultSet object.
	     * @exclude
	  * @param result The ExecutionResult containing the ResultSet to be
	  * encapsulated.
	  * @return The new ResultSet object.
	  * @throws SQLException Thrown if there is an error creating the ResultSet
	  * object.
	  */
	 @Override
	 protected ResultSet createResultSet(ExecutionResult result)
	     throws SQLException {
	    SForwardResultSet rs = null;
	        if (createsUpdatableResults()) {
	           rs = new AsterUpdatableForwardResultSet(this, (IResultSet) result.getResult(), this.m_logger);
	        } else {
	           rs = new AsterForwardResultSet(this, (IResultSet) result.getResult(), this.m_logger);    
	        }
	        
	        rs.setFetchSize(m_fetchSize);
	        return rs;
	  }
	 
	 
	 /**
	  * Stays 0 until setFetchSize is called, and is copied onto every result set this statement
	  * creates.
	  */
	 private int m_fetchSize=0;
	 
	 /*
	  * set fetch size
	  * 
	  * @param fetchSize  number of results to return in one result set
	  */
	 @Override
	 public synchronized void setFetchSize(int fetchSize) 
	 	throws SQLException {
        	// super runs first, so a rejected size leaves the local copy unchanged.
        	super.setFetchSize(fetchSize);
        	this.m_fetchSize = fetchSize;
	 }
}
