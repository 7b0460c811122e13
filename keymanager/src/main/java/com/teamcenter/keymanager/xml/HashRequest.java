/*
 * Message asking for clear text bytes to be hashed under a component name, laid out like
 * EncryptionRequest but under a HashRequest root. Sending assembles escaped raw bytes and parses
 * them into the document; receiving parses a stream and fills mComponentName and mClearText
 * through parseXML.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HashRequest extends BaseXml {
  protected String mComponentName = null;
  protected byte[] mClearText = null;

  public HashRequest(String componentName, byte[] clearText) throws KeyManagerException  {
    // Only the clear text is validated; a null componentName is written as the text null by
    // String.valueOf below, while the field stays null.
    if(clearText== null || clearText.length == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR,  "ClearText argument cannot be null or empty.");      
    }
    mComponentName = componentName;
    mClearText = clearText;
    
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    
    // For component C and clear text x>y the bytes are
    // <HashRequest><ComponentName>C</ComponentName><ClearText>x&gt;y</ClearText></HashRequest>.
    String xmlDataPrefix = "<" + KeyManagerConstant.HASH_REQUEST + "><" +
                           KeyManagerConstant.COMPONENT_NAME +">";
    String xmlDataMiddle = "</" + KeyManagerConstant.COMPONENT_NAME + "><" +
                           KeyManagerConstant.CLEAR_TEXT + ">";
    String xmlDataPostfix = "</" + KeyManagerConstant.CLEAR_TEXT + "></" + KeyManagerConstant.HASH_REQUEST + ">";

    try  {
      outputStream.write(xmlDataPrefix.getBytes(StandardCharsets.UTF_8));
      writeEscaped(outputStream, String.valueOf(componentName).getBytes(StandardCharsets.UTF_8));
      outputStream.write(xmlDataMiddle.getBytes(StandardCharsets.UTF_8));
      writeEscaped(outputStream, clearText);
      outputStream.write(xmlDataPostfix.getBytes(StandardCharsets.UTF_8));
    }
    catch(IOException ie)  {     
       String msg = "Failed to create HashRequest: " + ie.getMessage();
       throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, msg, ie);
    }
    
    byte[] xmlByteArray =  outputStream.toByteArray();
    // Any byte sequence that does not parse as XML, such as invalid UTF-8, ends as INTERNAL_ERROR
    // with the Failed to construct XML prefix.
    constructXmlDocument(xmlByteArray);
  }

  public HashRequest(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.HASH_REQUEST;
    childElementNames = new String[] { KeyManagerConstant.COMPONENT_NAME, KeyManagerConstant.CLEAR_TEXT };
    // The field names mComponentName and mClearText must match the child element names, since
    // parseXML finds them by reflection; a different root leaves both null.
    parseXML(XMLDocumentInputStream);
    
  }
  
  public String getComponentName() { 
    return mComponentName;
  }
    
  public byte[] getClearText() { 
    return mClearText;
  }

  /**
   * Only <, > and & are replaced. For example, "x>y" (3 bytes) becomes "x&gt;y" (6 bytes), and all
   * other bytes, including multibyte UTF-8, pass through.
   */
  static void writeEscaped(ByteArrayOutputStream out, byte[] data) {
    // Unlike the private copies in EncryptionRequest and DecryptionResponse, this one is
    // package-private, so other classes in the xml package can call it.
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
