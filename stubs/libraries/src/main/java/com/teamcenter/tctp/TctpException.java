// Stand-in for the outside transport library: base of its protocol errors.
package com.teamcenter.tctp;

public class TctpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TctpException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
