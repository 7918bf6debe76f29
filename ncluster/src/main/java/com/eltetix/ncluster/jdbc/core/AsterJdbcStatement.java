package com.eltetix.ncluster.jdbc.core;

import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.jdbc.SConnection;
import com.simba.jdbc.SForwardResultSet;
import com.simba.jdbc.SStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps its own copy of the fetch size so every result set it creates starts with the size last
 * set here.
 */
public class AsterJdbcStatement extends SStatement {

    protected AsterJdbcStatement(IStatement iStatement,
            SConnection parentConnection, int scrollType) {
        super(iStatement, parentConnection, scrollType);
    }
    /**
     * Stays 0 until setFetchSize is called.
     */
    private int m_fetchSize= 0;

	    /**
	     * Creates a new ResultSet object.
	     * @exclude
	     * 
	     * @param result The ExecutionResult containing the ResultSet to be
	     *               encapsulated.
	     * @return The new ResultSet object.
	     * @throws SQLException Thrown if there is an error creating the
	     * ResultSet object.
	     */
	    @Override
	    protected ResultSet createResultSet(ExecutionResult result)throws SQLException {
	        SForwardResultSet rs = null;
	        if (createsUpdatableResults()) {
	        	rs = new AsterUpdatableForwardResultSet(this, (IResultSet) result.getResult(), this.m_logger);
	        } else {
	           rs = new AsterForwardResultSet(this, (IResultSet) result.getResult(), this.m_logger);   
	        }
	        // Applied only at creation, so result sets created before a later setFetchSize call
	        // keep their old size.
	        rs.setFetchSize(m_fetchSize);
	        return rs;
	    }
	   
	    
    	/*
    	 * set fetch size
    	 * 
    	 * @param fetchSize  number of results to return in one result set
    	 */
       @Override
       public synchronized void setFetchSize(int fetchSize) 
       	throws SQLException {
       		// super runs first, so if it rejects the size by throwing, the local copy keeps its
       		// previous value.
       		super.setFetchSize(fetchSize);
       		this.m_fetchSize = fetchSize;
       }
}
