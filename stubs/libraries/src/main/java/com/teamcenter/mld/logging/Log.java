// Stand-in for the outside mld library's Log: opens (creates or appends to) the log file it is given.
package com.teamcenter.mld.logging;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class Log
{
    public Log(String category, String fileName, String name)
    {
        try {
            Files.newOutputStream(Path.of(fileName), StandardOpenOption.CREATE, StandardOpenOption.APPEND).close();
        }
        catch (IOException e) {
            throw new UncheckedIOException("Cannot open log file " + fileName + " for " + category + "/" + name, e);
        }
    }
}
