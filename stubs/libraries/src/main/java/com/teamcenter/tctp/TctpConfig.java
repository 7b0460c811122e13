// Stand-in for the outside transport library: hands out client parameters for an api and client name.
package com.teamcenter.tctp;

public class TctpConfig
{
    private static final TctpConfig INSTANCE = new TctpConfig();

    public static TctpConfig getInstance()
    {
        return INSTANCE;
    }

    public TctpParams getTctpClientParams(String api, String client)
    {
        return new TctpParams(api, client);
    }
}
