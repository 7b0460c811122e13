// Stand-in for the outside transport library: one request or reply on the pipe, a start line
// ("POST resource mode" or the status code), headers and an optional body, as length-prefixed fields.
package com.teamcenter.tctp;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TctpMessage
{
    public final String startLine;
    public final Map<String, String> headers;
    /** null when the message has no body. */
    public final byte[] body;

    public TctpMessage(String startLine, Map<String, String> headers, byte[] body)
    {
        this.startLine = startLine;
        this.headers = headers;
        this.body = body;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
        data.writeUTF(startLine);
        data.writeInt(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            data.writeUTF(header.getKey());
            data.writeUTF(header.getValue());
        }
        data.writeInt(body == null ? -1 : body.length);
        if (body != null) {
            data.write(body);
        }
        data.flush();
    }

    public static TctpMessage readFrom(InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        String startLine = data.readUTF();
        Map<String, String> headers = new LinkedHashMap<>();
        for (int count = data.readInt(); count > 0; count--) {
            headers.put(data.readUTF(), data.readUTF());
        }
        int length = data.readInt();
        byte[] body = length < 0 ? null : data.readNBytes(length);
        if (body != null && body.length < length) {
            throw new EOFException("body ends after " + body.length + " of " + length + " bytes");
        }
        return new TctpMessage(startLine, headers, body);
    }
}
