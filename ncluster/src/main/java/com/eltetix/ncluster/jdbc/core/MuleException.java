package com.eltetix.ncluster.jdbc.core;

import com.eltetix.aster.mule.Mule;
import com.simba.support.exceptions.ErrorException;

/**
 * An error reported by the server through Mule, or a failure of a Mule call. The message is the
 * server's, followed by its detail when there is one.
 */
public class MuleException extends ErrorException {
    private static final long serialVersionUID = 1L;

    public MuleException(Mule.MuleErrorInfo errInfo) {
        super(errInfo.detail_ == null || errInfo.detail_.isEmpty() ? errInfo.errorMsg_
              : errInfo.errorMsg_ + " (" + errInfo.detail_ + ")");
    }

    public MuleException(Exception e) {
        super(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
