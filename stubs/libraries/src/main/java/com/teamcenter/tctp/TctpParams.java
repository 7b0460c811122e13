// Stand-in for the outside transport library: the names a client is configured under.
package com.teamcenter.tctp;

public record TctpParams(String api, String client)
{
}
