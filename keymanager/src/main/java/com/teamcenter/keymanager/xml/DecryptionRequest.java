/*
 * Message carrying one cipher package to be decrypted, built from a string for sending or parsed
 * from a stream on receipt; either way getCipherPackage returns the package.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.InputStream;

public class DecryptionRequest extends BaseXml {
  protected String mCipherPackage = null;

  public DecryptionRequest(String cipherPackage) throws KeyManagerException  {
    // Null or empty packages are rejected as CLIENT_APPLICATION_ERROR before any XML is built.
    if(cipherPackage== null || cipherPackage.length() == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.CLIENT_APPLICATION_ERROR,  "CipherPackage argument cannot be null or empty.");      
    }
    mCipherPackage = cipherPackage;

    
    rootElementName = KeyManagerConstant.DECRYPTION_REQUEST;
    childElementNames = new String[] { KeyManagerConstant.CIPHER_PACKAGE };   
    childElementValues = new String[] { mCipherPackage }; 

    constructXmlDocument();
  }

  public DecryptionRequest(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.DECRYPTION_REQUEST;
    childElementNames = new String[] { KeyManagerConstant.CIPHER_PACKAGE };   
    // If the stream's root is not DecryptionRequest, parseXML returns quietly and getCipherPackage
    // gives null.
    parseXML(XMLDocumentInputStream);
  }
  
  public String getCipherPackage() {
    return mCipherPackage;
  }


}
