// Stand-in for the outside mld library's properties: system properties, with the caller's default.
package com.teamcenter.mld;

public class MldProperties
{
    public static String getMldProperty(String name, String defaultValue)
    {
        return System.getProperty(name, defaultValue);
    }
}
