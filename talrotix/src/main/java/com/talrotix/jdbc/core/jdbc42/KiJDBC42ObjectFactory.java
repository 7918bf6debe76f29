package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiBlob;
import com.talrotix.jdbc.core.KiClob;
import com.simba.jdbc.common.JDBCObjectFactory;

import java.sql.Blob;
import java.sql.Clob;

/**
 * Creates the Talrotix driver's JDBC objects; Blob and Clob values are KiBlob and KiClob.
 */
public class KiJDBC42ObjectFactory extends JDBCObjectFactory
{
    /**
     * @param isSimbaSubProtocol whether the driver answers to the SDK's own "simba" sub-protocol;
     *        nothing this factory creates differs by it
     */
    public KiJDBC42ObjectFactory(boolean isSimbaSubProtocol)
    {
    }

    @Override
    public Blob createBlob()
    {
        return new KiBlob();
    }

    @Override
    public Clob createClob()
    {
        return new KiClob();
    }
}
