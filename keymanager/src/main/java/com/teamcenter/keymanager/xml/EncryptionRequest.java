/*
 * Message asking for clear text bytes to be encrypted under a component name. The sending
 * constructor assembles the two-child XML as raw bytes, escaping both values, and parses it into
 * the document, which checks it; the stream constructor parses a received message and fills
 * mComponentName and mClearText by reflection.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class EncryptionRequest extends BaseXml {
  protected String mComponentName = null;
  protected byte[] mClearText = null;

  public EncryptionRequest(String componentName, byte[] clearText) throws KeyManagerException  {
    // Only the clear text is checked; the component name may be null or empty.
    if(clearText== null || clearText.length == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR,  "ClearText argument cannot be null or empty.");      
    }
    // Both fields keep the caller's values, including the caller's array itself, not the escaped
    // bytes.
    mComponentName = componentName;
    mClearText = clearText;
    
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    
    String xmlDataPrefix = "<" + KeyManagerConstant.ENCRYPTION_REQUEST + "><" +
                           KeyManagerConstant.COMPONENT_NAME + ">";
    String xmlDataMiddle = "</" + KeyManagerConstant.COMPONENT_NAME + "><" +
                           KeyManagerConstant.CLEAR_TEXT + ">";
    String xmlDataPostfix = "</" + KeyManagerConstant.CLEAR_TEXT + "></" + KeyManagerConstant.ENCRYPTION_REQUEST + ">";

    try  {
      outputStream.write(xmlDataPrefix.getBytes(StandardCharsets.UTF_8));
      // String.valueOf writes a null component name as the four letters null while mComponentName
      // stays null; a name A&B is written A&amp;B.
      writeEscaped(outputStream, String.valueOf(componentName).getBytes(StandardCharsets.UTF_8));
      outputStream.write(xmlDataMiddle.getBytes(StandardCharsets.UTF_8));
      writeEscaped(outputStream, clearText);
      outputStream.write(xmlDataPostfix.getBytes(StandardCharsets.UTF_8));
    }
    catch(IOException ie)  {     
       String msg = "Failed to create EncryptionRequest: " + ie.getMessage();
       throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, msg, ie);
    }
    
    byte[] xmlByteArray =  outputStream.toByteArray();
    // Parsing fails with INTERNAL_ERROR when the bytes are not well-formed, for instance clear
    // text that is not valid UTF-8.
    constructXmlDocument(xmlByteArray);
  }

  public EncryptionRequest(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.ENCRYPTION_REQUEST;
    childElementNames = new String[] { KeyManagerConstant.COMPONENT_NAME, KeyManagerConstant.CLEAR_TEXT };
    // A stream whose root is not EncryptionRequest leaves both getters returning null, and a
    // missing ComponentName or ClearText child leaves only that field null.
    parseXML(XMLDocumentInputStream);
  }
  
  public String getComponentName() {
    return mComponentName;
  }
    
  public byte[] getClearText() { 
    return mClearText;
  }

  /**
   * Same escaping as in DecryptionResponse: "a&b" (3 bytes) becomes "a&amp;b" (7 bytes).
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
        out.write(b);
        continue;
      }
      out.write(entity, 0, entity.length);
    }
  }
}
