/*
 * Checks where KeyManagerLogFactory puts its log file: at the path in keymanager.log when that is
 * set, and otherwise in a file named after logging.category in the working directory.
 */
package com.teamcenter.keymanager;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

public class KeyManagerLogFactoryTest
{
    @After
    public void clearProperties()
    {
        // Cleared after each test so that these properties cannot steer loggers created in later
        // tests.
        System.clearProperty("logging.category");
        System.clearProperty("keymanager.log");
    }

    @Test
    public void logFileIsThePropertyOrTheCategoryName() throws Exception
    {
        Path named = Files.createTempDirectory("log").resolve("named.log");
        System.setProperty("keymanager.log", named.toString());
        KeyManagerLogFactory.getLogger("test");
        assertTrue(Files.exists(named));

        System.clearProperty("keymanager.log");
        System.setProperty("logging.category", "KeyManagerLogFactoryTest");
        File byCategory = new File("KeyManagerLogFactoryTest.log");
        // Deletes any leftover file first, so the final delete returning true shows that getLogger
        // created the file.
        byCategory.delete();
        KeyManagerLogFactory.getLogger("test");
        assertTrue(byCategory.delete());
    }
}
