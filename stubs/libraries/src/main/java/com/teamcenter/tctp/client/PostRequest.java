// Stand-in for the outside transport library: sends one request (resource, headers, body) over the
// pipe and reads the service's reply.
package com.teamcenter.tctp.client;

import com.teamcenter.io.TcPipeException;
import com.teamcenter.tctp.TctpMessage;
import com.teamcenter.tctp.TctpParseException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostRequest
{
    private final TctpClient mClient;
    private final String mPipeName;
    private final String mMode;
    private final String mResource;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private InputStream mBodyStream;

    public PostRequest(TctpClient client, String pipeName, String mode, String resource)
    {
        mClient = client;
        mPipeName = pipeName;
        mMode = mode;
        mResource = resource;
    }

    public void setHeader(String name, String value)
    {
        mHeaders.put(name, value);
    }

    public void setBodyStream(InputStream bodyStream)
    {
        mBodyStream = bodyStream;
    }

    public TctpResponse execute() throws TctpParseException, TcPipeException
    {
        try (SocketChannel channel = mClient.connect(mPipeName)) {
            byte[] body = mBodyStream == null ? null : mBodyStream.readAllBytes();
            new TctpMessage("POST " + mResource + " " + mMode, mHeaders, body).writeTo(Channels.newOutputStream(channel));
            TctpMessage reply;
            try {
                reply = TctpMessage.readFrom(Channels.newInputStream(channel));
                return new TctpResponse(Integer.parseInt(reply.startLine), reply.body);
            }
            catch (EOFException | UTFDataFormatException | NumberFormatException e) {
                throw new TctpParseException("Malformed reply on pipe " + mPipeName + ": " + e, e);
            }
        }
        catch (IOException e) {
            throw new TcPipeException("Pipe " + mPipeName + " failed: " + e, e);
        }
    }
}
