/*
 * Carries a verify-hash request in both directions. The writing constructor puts the XML together
 * as bytes, escaping each of the two values with HashRequest.writeEscaped, and then passes the
 * result to constructXmlDocument. The reading constructor names the expected root and children and
 * leaves parsing to parseXML.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Request pairing clear text with the hash package to check it against, built by hand as bytes like
 * HashRequest so the clear text never passes through a String.
 */
public class VerifyHashRequest extends BaseXml {
  /**
   * Holds the caller's array itself, not a copy, so later changes to that array show through
   * getClearText.
   */
  protected byte[] mClearText = null;
  protected String mHashedText = null;

  public VerifyHashRequest(byte[] clearText, String hashPackage) throws KeyManagerException  {
    // An empty array is refused as well as null, so every request built here has text to check.
    if(clearText== null || clearText.length == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR,  "ClearText argument cannot be null or empty.");      
    }
    if(hashPackage== null || hashPackage.length() == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR,  "HashPackage argument cannot be null or empty.");      
    }
    mClearText = clearText;
    mHashedText = hashPackage;

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    // Only the values are escaped. The tag names come from constants and are written as they are.
    String xmlDataPrefix = "<" + KeyManagerConstant.VERIFY_HASH_REQUEST + "><" +
                           KeyManagerConstant.CLEAR_TEXT + ">";
    String xmlDataMiddle = "</" + KeyManagerConstant.CLEAR_TEXT + "><" +
                           KeyManagerConstant.HASHED_TEXT + ">";
    String xmlDataPostfix = "</" + KeyManagerConstant.HASHED_TEXT + "></" + KeyManagerConstant.VERIFY_HASH_REQUEST + ">";

    try  {
      outputStream.write(xmlDataPrefix.getBytes(StandardCharsets.UTF_8));
      HashRequest.writeEscaped(outputStream, clearText);
      outputStream.write(xmlDataMiddle.getBytes(StandardCharsets.UTF_8));
      // The package is escaped too, because it goes into the same XML text as the clear text.
      HashRequest.writeEscaped(outputStream, hashPackage.getBytes(StandardCharsets.UTF_8));
      outputStream.write(xmlDataPostfix.getBytes(StandardCharsets.UTF_8));
    }
    catch(IOException ie)  {     
       String msg = "Failed to create VerifyHashRequest: " + ie.getMessage();
       throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, msg, ie);
    }

    // constructXmlDocument is the same call SimpleXmlDocument uses to parse a received stream, so
    // the request built here goes through the same parsing rules.
    constructXmlDocument(outputStream.toByteArray());
  }

  /**
   * Parsed fields stay null when the root is not VerifyHashRequest or a child is missing.
   */
  public VerifyHashRequest(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    // These names tell parseXML which root to accept and which child elements to read.
    rootElementName = KeyManagerConstant.VERIFY_HASH_REQUEST;
    childElementNames = new String[] { KeyManagerConstant.CLEAR_TEXT, KeyManagerConstant.HASHED_TEXT };
    parseXML(XMLDocumentInputStream);
  }

  public byte[] getClearText() { 
    return mClearText;
  }

  public String getHashedText() { 
    return mHashedText;
  }
}
