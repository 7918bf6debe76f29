package com.eltetix.aster.mule;

public class MuleCopyException extends Exception
{
    public MuleCopyException(String msg)
    {
         super(msg);
    }
    
    /** used by the JVM for serializing and de-serializing objects */
    private static final long serialVersionUID = 1L;
}
