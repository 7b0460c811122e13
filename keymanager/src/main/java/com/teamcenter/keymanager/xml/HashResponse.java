/*
 * Message returning a hash package string: the string constructor builds the document through
 * constructXmlDocument(), and the stream constructor restores mHashPackage through parseXML.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.InputStream;

public class HashResponse extends BaseXml {
  
  protected String mHashPackage = null;

  public HashResponse(String hashPackage) throws KeyManagerException  {
    // Null or empty hash packages raise INTERNAL_ERROR before any document is built.
    if(hashPackage== null || hashPackage.length() == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "HashPackage argument cannot be null or empty.");      
    }
    mHashPackage = hashPackage;
    
    rootElementName = KeyManagerConstant.HASH_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.HASH_PACKAGE };   
    childElementValues = new String[] { mHashPackage };   
    constructXmlDocument();
  }

  public HashResponse(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.HASH_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.HASH_PACKAGE };   
    // parseXML sets mHashPackage only when the root is HashResponse and a HashPackage child
    // exists; otherwise the getter returns null.
    parseXML(XMLDocumentInputStream);
  }
  
  public String getHashPackage() { 
    return mHashPackage;
  }


}
