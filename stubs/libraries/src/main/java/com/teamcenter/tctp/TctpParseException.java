// Stand-in for the outside transport library: a message on the pipe could not be read.
package com.teamcenter.tctp;

public class TctpParseException extends TctpException
{
    private static final long serialVersionUID = 1L;

    public TctpParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
