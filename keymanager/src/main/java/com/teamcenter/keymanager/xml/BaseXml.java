/*
 * Base for the key manager's XML messages, which it handles in two directions. To send, a subclass
 * either fills rootElementName, childElementNames and childElementValues and calls
 * constructXmlDocument(), or hands ready-made bytes to constructXmlDocument(byte[]); toXmlString
 * or toXmlByteArray then serializes mDocument. To receive, a subclass sets rootElementName and
 * childElementNames and calls parseXML, which copies each matching child's text into the subclass
 * field named m plus the element name. Both parsing paths refuse a DOCTYPE declaration and do not
 * expand entity references.
 */
package com.teamcenter.keymanager.xml;

import com.teamcenter.keymanager.KeyManagerErrorCodes;
import com.teamcenter.keymanager.KeyManagerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BaseXml
{
    /**
     * Read by constructXmlDocument() and parseXML; childElementValues is needed only by
     * constructXmlDocument() and must be at least as long as childElementNames.
     */
    protected String rootElementName; //"EncryptionRequest";
    protected String[] childElementNames; //{"ComponentName", "ClearText"};

    protected String[] childElementValues; //{getter, getter};

    /**
     * Assigned only by the two constructXmlDocument methods; parseXML builds its own local
     * Document and leaves this field untouched.
     */
    protected Document mDocument;
    /**
     * Serializes mDocument through an identity Transformer with default output settings; a
     * TransformerException yields an empty string instead of an exception.
     */
    public String toXmlString()
    {
        try {
            // Set up streams
            DOMSource domSource = new DOMSource(mDocument);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);

            // Use transformer for DOM->string conversion
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        }
        catch(TransformerException tException) {
            return "";
        }
    }

    /**
     * Same serialization as toXmlString but into bytes, returning null rather than an empty array
     * when the transform fails.
     */
    public byte[] toXmlByteArray()
    {
        try {
            // Set up streams
            DOMSource domSource = new DOMSource(mDocument);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(out);

            // Use transformer for DOM->bytes conversion
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return out.toByteArray();
        }
        catch(TransformerException tException) {
            return null;
        } 
    }
    
    /**
     * Builds mDocument as <root><name0>value0</name0>...</root> from the parallel name and value
     * arrays; values become text nodes, so markup characters are escaped on serialization, for
     * example a value a<b is written a&lt;b.
     */
    protected void constructXmlDocument() throws KeyManagerException
    {
        try   {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            mDocument = dBuilder.newDocument();

            // root element with one text child per name/value pair
            Element rootElement = mDocument.createElement(rootElementName);
            mDocument.appendChild(rootElement);
            for(int i=0;i<childElementNames.length;i++)
            {
                Element aChildElement = mDocument.createElement(childElementNames[i]);
                aChildElement.appendChild(mDocument.createTextNode(childElementValues[i]));
                rootElement.appendChild(aChildElement);
            }
        }
        catch(DOMException de)  {
            // DOM errors, such as an invalid element name, and parser setup failures both surface
            // as INTERNAL_ERROR carrying the original message and cause.
            throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, de.getMessage(), de);
        }
        catch(ParserConfigurationException e)  {
            throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Parses already-escaped XML bytes into mDocument for the message classes that assemble their
     * own bytes; any parse failure, such as stray markup or a DOCTYPE, becomes INTERNAL_ERROR with
     * the prefix Failed to construct XML.
     */
    protected void constructXmlDocument(byte[] xmlBytes) throws KeyManagerException
    {
        try   {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            mDocument = dBuilder.parse(new ByteArrayInputStream(xmlBytes));
        }
        catch(Exception e)  {
            String msg = "Failed to construct XML: " + e.getMessage();
            throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, msg, e);
        } 
    }
    
    // Fills the "m<ChildName>" fields of the subclass via reflection
    protected void parseXML(InputStream inputStream) throws KeyManagerException
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(inputStream);
            
            Element docElement = dom.getDocumentElement();
 
            // A document whose root differs from rootElementName is ignored without error, leaving
            // each m field at its previous value, usually null.
            if (!docElement.getNodeName().equals(rootElementName)) {
                return;
            }
                        
            NodeList nList = docElement.getChildNodes();
 
            for (int i = 0; i < nList.getLength(); i++) {
 
                // Only element children count; whitespace text between elements and unknown child
                // names are skipped.
                if (nList.item(i) instanceof Element) {
 
                    Element e1 = (Element) nList.item(i);
                    for(int j=0;j<childElementNames.length;j++)  {    
                        if(e1.getNodeName().equals(childElementNames[j])) {    
                               // getDeclaredField searches only the runtime class, so the m field
                               // must be declared on the concrete subclass itself; a field
                               // inherited from a parent class is not found and the lookup throws.
                               Field childElementField = this.getClass().getDeclaredField("m"+childElementNames[j]);
                               // byte[] fields receive the UTF-8 bytes of the decoded text, so an
                               // escaped "&lt;" comes back as "<".
                               if(childElementField.getType() == byte[].class) {
                                   childElementField.set(this, e1.getTextContent().getBytes(StandardCharsets.UTF_8));
                               }
                               else {
                                   childElementField.set(this, e1.getTextContent());
                               }
                              // Stops matching names for this element only; a repeated child
                              // element is processed again and its later text overwrites the
                              // earlier value.
                              break;
                           }                    
                    }
                } 
            }
        }
        catch(Exception e)  {
            // Parse, reflection and access failures are all reported as INTERNAL_ERROR.
            throw new KeyManagerException(KeyManagerErrorCodes.INTERNAL_ERROR, e.getMessage(), e);
        } 
    }
}
