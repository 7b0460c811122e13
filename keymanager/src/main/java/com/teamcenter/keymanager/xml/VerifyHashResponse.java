/*
 * Wraps the service's verdict on a hash check. One constructor builds the document from a result
 * string, with a single RESULT child, through constructXmlDocument. The other parses a received
 * stream using the same root and child names.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerConstant;
import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.InputStream;

/**
 * Response holding the service's verdict as text, "true" or "false".
 */
public class VerifyHashResponse extends BaseXml {

  protected String mResult = null;

  public VerifyHashResponse(String result) throws KeyManagerException  {
    // Any non-empty string is accepted; nothing here limits the value to "true" or "false".
    if(result== null || result.length() == 0) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "Result argument cannot be null or empty.");      
    }
    mResult = result;

    rootElementName = KeyManagerConstant.VERIFY_HASH_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.RESULT };   
    childElementValues = new String[] { mResult };   
    constructXmlDocument();
  }

  /**
   * Parsing leaves mResult null if the root is not VerifyHashResponse or the element is absent.
   */
  public VerifyHashResponse(InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    
    rootElementName = KeyManagerConstant.VERIFY_HASH_RESPONSE;
    childElementNames = new String[] { KeyManagerConstant.RESULT };   
    parseXML(XMLDocumentInputStream);
  }
  
  /**
   * Can be null after parsing, so callers must check it before comparing.
   */
  public String getResult() { 
    return mResult;
  }
}
