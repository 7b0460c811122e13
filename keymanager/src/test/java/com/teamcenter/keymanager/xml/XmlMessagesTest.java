/*
 * Tests the XML message classes by serializing each message, reading the bytes back through the
 * same class's stream constructor, and comparing the fields. Also covers three further cases: a
 * wrong root leaves fields null, any document with a DOCTYPE is refused, and SimpleXmlDocument
 * carries name/value pairs under index names.
 */
package com.teamcenter.keymanager.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlMessagesTest
{
    /**
     * Holds <, > and &, which must be escaped, and a non-ASCII character, which checks the UTF-8
     * round trip.
     */
    private static final String TEXT = "a<b>&c \u00e9";
    private static final byte[] BYTES = TEXT.getBytes(StandardCharsets.UTF_8);

    private static InputStream read(BaseXml xml)
    {
        // Serializes the message into the kind of input that the reading constructors take.
        return new ByteArrayInputStream(xml.toXmlByteArray());
    }

    private static InputStream stream(String xml)
    {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eachMessageReadsBackAsWrittenWithEscaping() throws Exception
    {
        EncryptionRequest encryptionRequest = new EncryptionRequest(read(new EncryptionRequest(TEXT, BYTES)));
        assertEquals(TEXT, encryptionRequest.getComponentName());
        assertArrayEquals(BYTES, encryptionRequest.getClearText());
        assertEquals(TEXT, new EncryptionResponse(read(new EncryptionResponse(TEXT))).getCipherPackage());
        assertEquals(TEXT, new DecryptionRequest(read(new DecryptionRequest(TEXT))).getCipherPackage());
        assertArrayEquals(BYTES, new DecryptionResponse(read(new DecryptionResponse(BYTES))).getClearText());
        HashRequest hashRequest = new HashRequest(read(new HashRequest(TEXT, BYTES)));
        assertEquals(TEXT, hashRequest.getComponentName());
        assertArrayEquals(BYTES, hashRequest.getClearText());
        assertEquals(TEXT, new HashResponse(read(new HashResponse(TEXT))).getHashPackage());
        VerifyHashRequest verifyHashRequest = new VerifyHashRequest(read(new VerifyHashRequest(BYTES, TEXT)));
        assertArrayEquals(BYTES, verifyHashRequest.getClearText());
        assertEquals(TEXT, verifyHashRequest.getHashedText());
        assertEquals("true", new VerifyHashResponse(read(new VerifyHashResponse("true"))).getResult());
        // Looks at the raw bytes to confirm that the clear text is written as entity references.
        assertTrue(new String(new HashRequest("c", BYTES).toXmlByteArray(), StandardCharsets.UTF_8).contains("a&lt;b&gt;&amp;c"));
    }

    @Test
    public void wrongRootLeavesFieldsNull() throws Exception
    {
        // An EncryptionRequest document read as a HashRequest: the root does not match, so there
        // is no exception, only null fields.
        HashRequest hashRequest = new HashRequest(read(new EncryptionRequest("c", BYTES)));
        assertNull(hashRequest.getComponentName());
        assertNull(hashRequest.getClearText());
        SimpleXmlDocument document = new SimpleXmlDocument("Operation");
        document.addElement("ArraySize", "1");
        // A SimpleXmlDocument read under a different root behaves the same way: every lookup gives
        // null.
        assertNull(new SimpleXmlDocument("Other", document.toXmlInputStream()).getElementValue("ArraySize"));
    }

    @Test
    public void doctypeIsRefused()
    {
        // The DOCTYPE declares an internal entity. Both parsers must fail with INTERNAL_ERROR
        // rather than expand it.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE R [<!ENTITY x \"y\">]><R><Element Name=\"0\">&x;</Element></R>";
        assertEquals(KeyManagerErrorCodes.INTERNAL_ERROR, assertThrows(KeyManagerException.class,
                () -> new DecryptionRequest(stream(xml.replace("R", "DecryptionRequest")))).getErrorCode());
        assertEquals(KeyManagerErrorCodes.INTERNAL_ERROR, assertThrows(KeyManagerException.class,
                () -> new SimpleXmlDocument("R", stream(xml))).getErrorCode());
    }

    @Test
    public void simpleXmlDocumentCarriesIndexNamedElements() throws Exception
    {
        SimpleXmlDocument document = new SimpleXmlDocument("Operation");
        document.addElement("ArraySize", "2");
        // Index names as the list operations use them, after an ArraySize entry.
        document.addElement("0", TEXT);
        document.addElement("1", "second");
        SimpleXmlDocument parsed = new SimpleXmlDocument("Operation", document.toXmlInputStream());
        assertEquals("2", parsed.getElementValue("ArraySize"));
        assertEquals(TEXT, parsed.getElementValue("0"));
        assertEquals("second", parsed.getElementValue("1"));
        // A name that was never added gives null, not an exception.
        assertNull(parsed.getElementValue("2"));
    }
}
