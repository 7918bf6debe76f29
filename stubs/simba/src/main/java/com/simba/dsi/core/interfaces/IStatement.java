// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.interfaces;

import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

public interface IStatement {
    IDataEngine createDataEngine() throws ErrorException;
    void close();
    void registerWarningListener(IWarningListener listener);
}
