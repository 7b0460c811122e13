// Stand-in for the outside transport library: a client that opens the local pipe, here a Unix-domain
// socket at the path the pipe name gives.
package com.teamcenter.tctp.client;

import com.teamcenter.tctp.TctpParams;

import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.SocketChannel;

public class TctpClient
{
    /** The stand-in needs no settings from params: the pipe name alone says where to connect. */
    public TctpClient(TctpParams params)
    {
    }

    SocketChannel connect(String pipeName) throws IOException
    {
        return SocketChannel.open(UnixDomainSocketAddress.of(pipeName));
    }
}
