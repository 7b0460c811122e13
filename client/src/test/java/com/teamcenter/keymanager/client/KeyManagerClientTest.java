package com.teamcenter.keymanager.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;
import com.teamcenter.keymanager.standin.KeyManagerServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyManagerClientTest
{
    /**
     * Contains <, > and &, so every round trip passes characters that XML must escape.
     */
    private static final byte[] TEXT = "Test <Message> & more".getBytes(StandardCharsets.UTF_8);
    private static Path pipe;
    private static KeyManagerServiceStandIn service;

    @BeforeClass
    public static void startService() throws Exception
    {
        pipe = Files.createTempDirectory("keymanager").resolve("pipe");
        // Only the Teamcenter policy gets keys, so the service refuses any other policy name.
        service = new KeyManagerServiceStandIn(pipe, "Teamcenter");
        // serve() blocks in accept until close() is called, so it needs its own thread.
        Thread serving = new Thread(() -> {
            try {
                service.serve();
            }
            catch (Exception e) {
                // serve() returns quietly when its channel is closed, so only other failures reach
                // this line. Throwing here ends only the serving thread and does not fail a test
                // directly.
                throw new RuntimeException(e);
            }
        });
        // As a daemon, the serving thread cannot keep the JVM running once the tests are done.
        serving.setDaemon(true);
        serving.start();
        System.setProperty("keymanager.test.enabled", "true");
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        // Closing the server channel makes the accept call blocked in serve() throw a
        // ClosedChannelException subclass, which ends its loop.
        service.close();
    }

    @Before
    public void configure()
    {
        // Both properties are reset here because configurationRefusals and
        // serviceAndPipeFailuresMapToErrorCodes change or clear them.
        System.setProperty("TC_USE_KEYMANAGER", "true");
        System.setProperty("TC_KEY_MANAGER_PIPE", pipe.toString());
    }

    private static ArrayList<byte[]> texts()
    {
        // Builds a new list on each call, so no test can alter another test's input. The three
        // texts have different lengths, so a change in order would be detected.
        return new ArrayList<byte[]>(Arrays.asList(TEXT, "second".getBytes(StandardCharsets.UTF_8), "third".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void encryptThenDecrypt() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        String cipherPackage = client.encrypt("Teamcenter", TEXT);
        assertTrue(cipherPackage.startsWith(KeyManagerConstant.PACKAGE_PREFIX + KeyManagerConstant.PACKAGE_VERSION));
        assertArrayEquals(TEXT, client.decrypt(cipherPackage));
    }

    @Test
    public void hashThenVerifyHash() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        String hashPackage = client.hash("Teamcenter", TEXT);
        assertTrue(client.verifyHash(TEXT, hashPackage));
        // The same package checked against a different text must give false.
        assertFalse(client.verifyHash("other".getBytes(StandardCharsets.UTF_8), hashPackage));
    }

    @Test
    public void isKeyManagerPackage() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        assertTrue(client.isKeyManagerPackage(client.encrypt("Teamcenter", TEXT)));
        assertFalse(client.isKeyManagerPackage("plain text"));
        // null and empty input give false, not an exception.
        assertFalse(client.isKeyManagerPackage(null));
        assertFalse(client.isKeyManagerPackage(""));
    }

    @Test
    public void encryptLocalGivesOnePackagePerTextInOrder() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        ArrayList<byte[]> texts = texts();
        ArrayList<String> cipherPackages = client.encryptLocal("Teamcenter", texts);
        assertEquals(texts.size(), cipherPackages.size());
        // Package i must decrypt back to text i, which checks the order as well as the count.
        for (int i = 0; i < texts.size(); i++) {
            assertArrayEquals(texts.get(i), client.decrypt(cipherPackages.get(i)));
        }
    }

    @Test
    public void decryptLocalGivesTheTextsInOrder() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        ArrayList<byte[]> texts = texts();
        ArrayList<byte[]> decrypted = client.decryptLocal(client.encryptLocal("Teamcenter", texts));
        assertEquals(texts.size(), decrypted.size());
        for (int i = 0; i < texts.size(); i++) {
            assertArrayEquals(texts.get(i), decrypted.get(i));
        }
    }

    @Test
    public void testConnectionProgramPassesForAKnownPolicyAndGivesTheReasonOtherwise()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The auto-flushing stream captures what the program prints. The finally block restores
        // the real stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            KeyManagerClientTestConnection.main(new String[0]);
            KeyManagerClientTestConnection.main(new String[] { "hashPolicy=Unknown" });
        }
        finally {
            System.setOut(out);
        }
        // \R matches any line break, so the check works whatever separator the platform prints.
        // The first run should print one Result line, and the second a Result line and a Reason
        // line.
        String[] lines = printed.toString().split("\\R");
        assertTrue(lines[0].startsWith("Result: Passed."));
        assertTrue(lines[1].startsWith("Result: Failed."));
        assertEquals("Reason: Unknown hash policy: Unknown", lines[2]);
    }

    @Test
    public void configurationRefusals()
    {
        System.setProperty("TC_USE_KEYMANAGER", "false");
        // With the switch off, construction itself fails, with a warning code rather than an error
        // code.
        assertEquals(KeyManagerErrorCodes.CONFIGURATION_WARN, assertThrows(KeyManagerException.class, KeyManagerClient::new).getErrorCode());
        System.setProperty("TC_USE_KEYMANAGER", "true");
        // With the switch on but no pipe named, construction fails with CONFIGURATION_ERROR.
        System.clearProperty("TC_KEY_MANAGER_PIPE");
        assertEquals(KeyManagerErrorCodes.CONFIGURATION_ERROR, assertThrows(KeyManagerException.class, KeyManagerClient::new).getErrorCode());
    }

    @Test
    public void serviceAndPipeFailuresMapToErrorCodes() throws Exception
    {
        KeyManagerClient client = new KeyManagerClient();
        KeyManagerException refused = assertThrows(KeyManagerException.class,
                () -> client.decrypt(KeyManagerConstant.PACKAGE_PREFIX + KeyManagerConstant.PACKAGE_VERSION + ":Teamcenter:AAAAAAAAAAAAAAAAAAAAAAAA"));
        assertEquals(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR, refused.getErrorCode());
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Cannot open cipher package"));

        // Nothing is bound at this path, yet the constructor still succeeds. The pipe is opened
        // only when an operation runs, and that failure maps to CONFIGURATION_ERROR.
        System.setProperty("TC_KEY_MANAGER_PIPE", pipe.resolveSibling("absent").toString());
        KeyManagerClient unconnected = new KeyManagerClient();
        assertEquals(KeyManagerErrorCodes.CONFIGURATION_ERROR,
                assertThrows(KeyManagerException.class, () -> unconnected.encrypt("Teamcenter", TEXT)).getErrorCode());
    }
}
