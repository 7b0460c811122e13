// Stand-in for the outside transport library: the status and body of the service's reply.
package com.teamcenter.tctp.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TctpResponse
{
    private final int mStatusCode;
    private final byte[] mBody;

    TctpResponse(int statusCode, byte[] body)
    {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode()
    {
        return mStatusCode;
    }

    /** null when the reply has no body. */
    public byte[] getBodyBytes()
    {
        return mBody;
    }

    /** null when the reply has no body. */
    public InputStream getBodyStream()
    {
        return mBody == null ? null : new ByteArrayInputStream(mBody);
    }
}
