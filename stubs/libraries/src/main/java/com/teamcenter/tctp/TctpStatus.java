// Stand-in for the outside transport library: the status codes of a reply.
package com.teamcenter.tctp;

public enum TctpStatus
{
    SC_OK(200),
    SC_BAD_REQUEST(400);

    private final int mCode;

    TctpStatus(int code)
    {
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }
}
