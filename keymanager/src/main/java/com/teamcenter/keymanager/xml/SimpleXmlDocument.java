package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Name/value document for the list operations. Names such as "0" and "1" are not legal XML element
 * names, so every pair is written as an Element whose Name attribute carries the name, for example
 * {@code <Operation><Element Name="0">value</Element></Operation>}.
 */
public class SimpleXmlDocument extends BaseXml {
  private static final String ELEMENT = "Element";
  private static final String NAME = "Name";
  /** Each name's first value, indexed once so that reading a list back is not quadratic. */
  private final Map<String, String> mValues = new HashMap<String, String>();

  public SimpleXmlDocument(String rootName) throws KeyManagerException  {
    rootElementName = rootName;
    childElementNames = new String[0];
    constructXmlDocument();
  }

  /**
   * Parsed with BaseXml's rules, so any DOCTYPE is refused. A different root leaves every value
   * null.
   */
  public SimpleXmlDocument(String rootName, InputStream XMLDocumentInputStream) throws KeyManagerException  {
    if(XMLDocumentInputStream== null ) {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR,  "InputStream argument cannot be null.");      
    }
    rootElementName = rootName;
    try  {
      constructXmlDocument(XMLDocumentInputStream.readAllBytes());
    }
    catch(IOException ie)  {
      throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, "Failed to read XML: " + ie.getMessage(), ie);
    }
    Element root = mDocument.getDocumentElement();
    if (!root.getNodeName().equals(rootElementName)) {
      return;
    }
    NodeList elements = root.getElementsByTagName(ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element element = (Element) elements.item(i);
      mValues.putIfAbsent(element.getAttribute(NAME), element.getTextContent());
    }
  }

  public void addElement(String name, String value) {
    Element element = mDocument.createElement(ELEMENT);
    element.setAttribute(NAME, name);
    element.setTextContent(value);
    mDocument.getDocumentElement().appendChild(element);
    mValues.putIfAbsent(name, element.getTextContent());
  }

  public String getElementValue(String name) {
    return mValues.get(name);
  }

  public InputStream toXmlInputStream() {
    return new ByteArrayInputStream(toXmlByteArray());
  }
}
