/*
 * Presents the driver as a JDBC DataSource and ConnectionPoolDataSource on top of the inherited
 * JDBC 4.1 driver base. Loading the class registers a new instance with that base in the static
 * block, naming KiDriver. Callers set url, user and password through bean setters. getConnection
 * turns the credentials into UID and PWD properties and opens a connection through the inherited
 * connect with the stored url. getPooledConnection returns a thin wrapper that opens a new
 * connection through this driver on every call. The log writer and login timeout are kept in
 * fields that their getters read back.
 */
package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc42.KiJDBC42ObjectFactory;
import com.simba.jdbc.common.AbstractDriver;
import com.simba.jdbc.common.JDBCObjectFactory;
import com.simba.jdbc.jdbc41.JDBC41AbstractDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class Driver extends JDBC41AbstractDriver implements
    ConnectionPoolDataSource ,DataSource,Serializable
{
    public Driver() {
    }

    @SuppressWarnings("javadoc")
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new KiJDBC42ObjectFactory("simba" == getSubProtocol());
    }


    @SuppressWarnings("javadoc")
    @Override
    protected String getSubProtocol() {
        return "talrotix";
    }



    //--------------------------------------------------------------------
    @SuppressWarnings("javadoc")
    @Override
    protected boolean parseSubName(
        final String         subname,
        final Properties     properties)
    {
        // Sub-name parsing is handed to KiCoreUtils with the caller's properties object, and its
        // boolean result is returned unchanged.
        return KiCoreUtils.parseSubName(subname, properties);
    }

    
    static {
        // Runs once when the class loads. A failed registration is printed to standard error and
        // swallowed, so loading does not fail with ExceptionInInitializerError, but the driver may
        // be left unregistered.
        try {
            AbstractDriver.initialize(new Driver(), KiDriver.class.getName());
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    private Logger m_logger=null;
    private PrintWriter m_printWriter;
    private int m_timeout = 0;


    /**
     * Bean properties read by the no-argument getConnection and getPooledConnection; each is null
     * until its setter is called.
     */
    private String url;
    private String user;
    private String password;
    public void setUrl(String new_url) { url = new_url; }
    /**
     * setURL and getURL forward to setUrl and getUrl, so both spellings of the property reach the
     * same field.
     */
    public void    setURL(String new_url) { this.setUrl(new_url); }
    
    public String getUrl() { return url; }
    public String getURL() { return this.getUrl(); }
    
    public void setUer(String new_user) { user=new_user; }
    /**
     * setUser forwards to setUer; both write the same field.
     */
    public void setUser(String new_user) { this.setUer(new_user); }
    public String getUser() {return user; }
    public void setPassword(String pw) { password = pw; }
    public String getPassword() { return password; }

    
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return m_printWriter;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return m_timeout;
    }

    @Override
    public Logger getParentLogger() throws 
        SQLFeatureNotSupportedException {
        // Returns whatever m_logger holds, which starts as null.
        return m_logger;
    }

    @Override
    public void setLogWriter(PrintWriter out)  throws SQLException {
        m_printWriter = out;
        
    }

    @Override
    public void setLoginTimeout(int seconds)  throws SQLException {
       m_timeout = seconds;
        
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // Passes the driver's current user and password, which the returned object captures; later
        // setter calls on the driver do not change the credentials it uses.
        return this.getPooledConnection(this.user, this.password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        // No pooling happens here. The returned object opens each connection through this driver
        // with the user and password given here.
        PooledConnection pool = new PooledConnection() {

            private Driver parent;

            // Anonymous classes cannot declare constructors, so init stores the parent driver and
            // returns this. The object is then created and wired in the one expression that ends
            // in .init(this).
            private PooledConnection init(Driver driver) {
                this.parent = driver;
                return this;
            }

 

            // These setters write through to the parent driver, so a change affects the driver
            // itself and every PooledConnection it has handed out; connections opened here still
            // use the user and password this PooledConnection was made with.
            public void    setUrl(String new_url) { 
                parent.url = new_url; 
            }

            
            public void    setURL(String new_url) { 
                this.setUrl(new_url); 
            }
            
            public String getUrl() { 
                return parent.url; 
            }

            public String getURL() { 
                return this.getUrl(); 
            }
            
            public void setUer(String new_user) { 
                parent.user=new_user; 
            }

            public String getUser() {
                return parent.user; 
            }

            public void setPassword(String pw) { 
                parent.password = pw;
            }

            public String getPassword() { 
                return parent.password; 
            }




            // Listener registration is not supported: the four listener methods throw
            // UnsupportedOperationException and close does nothing, so callers that pool
            // connections get no close or error events.
            @Override
            public void addConnectionEventListener(ConnectionEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'addConnectionEventListener'");
            }

            @Override
            public void addStatementEventListener(StatementEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'addStatementEventListener'");
            }

            @Override
            public void close() throws SQLException {
            }

            @Override
            public Connection getConnection() throws SQLException {
                // user and password here resolve to the captured parameters of
                // getPooledConnection, not the driver's fields, because the parameters shadow
                // those fields.
                return parent.getConnection(user, password);
            }

            @Override
            public void removeConnectionEventListener(ConnectionEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'removeConnectionEventListener'");
            }

            @Override
            public void removeStatementEventListener(StatementEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'removeStatementEventListener'");
            }
        }.init(this); 
        return pool;
    }

  

    @Override
    public Connection getConnection() throws SQLException {
        return this.getConnection(user, password);
    }

    @Override
    public Connection getConnection(String username, String pw) throws SQLException {
        // A null credential is left out rather than stored, because Properties rejects null
        // values. With both null, connect receives an empty property set.
        Properties props = new Properties();
        if (username != null) {
            props.setProperty ("UID", username);
        }
        if (pw != null) {
            props.setProperty("PWD", pw);
        }
        return connect(this.url, props);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True when this driver is an instance of iface, for example DataSource.class or
        // Driver.class. No wrapped delegate is checked.
        return iface.isAssignableFrom(getClass());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        // Any type the driver is not an instance of, such as String.class, ends here.
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

}
