/*
 * Message returning a cipher package string. The string constructor builds the document through
 * constructXmlDocument(), so escaping is left to the DOM serializer; the stream constructor reads
 * CipherPackage back with parseXML.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.InputStream;

public class EncryptionResponse extends BaseXml {
  protected String mCipherPackage = null;

  public EncryptionResponse(String cipherPackage) throws KeyManagerException  {
    // Null or empty packages raise INTERNAL_ERROR, while DecryptionRequest reports the same case
    // as CLIENT_APPLICATION_ERROR.
    if(cipherPackage== null || cipherPackage.length() == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "CipherPackage argument cannot be null or empty.");      
    }
    mCipherPackage = cipherPackage;

    
    rootElementName = KeyManagerConstant.ENCRYPTION_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.CIPHER_PACKAGE };   
    childElementValues = new String[] { mCipherPackage };   
    constructXmlDocument();
  }

  public EncryptionResponse(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.ENCRYPTION_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.CIPHER_PACKAGE };   
    // A root that does not match leaves getCipherPackage returning null.
    parseXML(XMLDocumentInputStream);
  }
  
  public String getCipherPackage() { 
    return mCipherPackage;
  }
}
