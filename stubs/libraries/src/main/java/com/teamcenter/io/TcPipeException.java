// Stand-in for the outside transport library: the local pipe could not be opened, written or read.
package com.teamcenter.io;

public class TcPipeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TcPipeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
