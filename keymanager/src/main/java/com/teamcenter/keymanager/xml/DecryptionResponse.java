/*
 * Message returning decrypted bytes. The sending constructor writes the XML by hand, escaping the
 * clear text byte by byte, and parses the result into the document; the receiving constructor
 * reads ClearText back through parseXML.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DecryptionResponse extends BaseXml {
  protected byte[] mClearText = null;

  public DecryptionResponse(byte[] clearText) throws KeyManagerException  {
    // Null or empty clear text raises INTERNAL_ERROR, unlike the request classes, which report the
    // same case as CLIENT_APPLICATION_ERROR.
    if(clearText== null || clearText.length == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "ClearText argument cannot be null or empty.");      
    }
    mClearText = clearText;
    
    // Assembling raw bytes copies the clear text without first decoding it to a String; for
    // example clear text a<b yields
    // <DecryptionResponse><ClearText>a&lt;b</ClearText></DecryptionResponse>.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    String xmlDataPrefix = "<" + KeyManagerConstant.DECRYPTION_RESPONSE + "><" +
                           KeyManagerConstant.CLEAR_TEXT + ">";
    String xmlDataPostfix = "</" + KeyManagerConstant.CLEAR_TEXT + "></" + KeyManagerConstant.DECRYPTION_RESPONSE + ">";

    try  {
      outputStream.write(xmlDataPrefix.getBytes(StandardCharsets.UTF_8));
      writeEscaped(outputStream, clearText);
      outputStream.write(xmlDataPostfix.getBytes(StandardCharsets.UTF_8));
    }
    catch(IOException ie)  {     
       String msg = "Failed to create DecryptionResponse: " + ie.getMessage();
       throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, msg, ie);
    }
    
    byte[] xmlByteArray =  outputStream.toByteArray();
    // Parsing the assembled bytes checks that they are well-formed XML; clear text that is not
    // valid UTF-8, or that holds characters XML forbids, makes this throw INTERNAL_ERROR.
    constructXmlDocument(xmlByteArray);
  }

  public DecryptionResponse(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.DECRYPTION_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.CLEAR_TEXT };
    // On receipt, the escaped bytes written by the other constructor come back unescaped, closing
    // the round trip.
    parseXML(XMLDocumentInputStream);
  }
  
  public byte[] getClearText() {
    return mClearText;
  }

  /**
   * Escapes only <, > and &. For example, the bytes "a<b" (3) become "a&lt;b" (6). Multibyte UTF-8
   * bytes are negative as Java bytes, so they never match and pass through unchanged.
   */
  private static void writeEscaped(ByteArrayOutputStream out, byte[] data) {
    for (byte b : data) {
      byte[] entity;
      if (b == '<') {
        entity = "&lt;".getBytes(StandardCharsets.UTF_8);
      } else if (b == '>') {
        entity = "&gt;".getBytes(StandardCharsets.UTF_8);
      } else if (b == '&') {
        entity = "&amp;".getBytes(StandardCharsets.UTF_8);
      } else {
        // Ordinary bytes are copied one at a time; continue skips the entity write below.
        out.write(b);
        continue;
      }
      out.write(entity, 0, entity.length);
    }
  }


}
