/*
 * Wraps a DOM parser. Init builds one DocumentBuilder, LoadSource parses a string, an InputSource
 * or a file into the doc field, and the accessors walk that document by tag name. The constructors
 * that take a source call Init and then LoadSource and swallow any exception, so after a failed
 * parse doc stays null. GetRootNode reads doc, so a LoadSource call must have succeeded first.
 */
package es.lorroto.android.utilities.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParserTool
{
    DocumentBuilderFactory docBuilderFactory;
    DocumentBuilder docBuilder;
    Document doc;

    private void Init() throws ParserConfigurationException {
        // Create a builder factory
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities, where the parser supports it
        try
        {
            // If the parser rejects a feature, the exception is caught and ignored, and parsing
            // uses the factory's defaults for it.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }catch(ParserConfigurationException e){}
        docBuilder = docBuilderFactory.newDocumentBuilder();
    }

    /////////
    // CTR //
    /////////
    public XMLParserTool()
    {
        try
        {
            // If Init fails, docBuilder stays null, and every later LoadSource call then throws.
            Init();
        }catch(Exception e){}
    }
    public XMLParserTool(InputSource xmlSource)
    {
        try
        {
            Init();
            LoadSource(xmlSource);
        }catch(Exception e){}
    }
    public XMLParserTool(File xmlFile)
    {
        try
        {
            Init();
            LoadSource(xmlFile);
        }catch(Exception e){}
    }

    /////////////////
    // LOAD SOURCE //
    /////////////////
    public void LoadSource(String xmlSource) throws SAXException, IOException, Exception {
        InputSource is = StringToInputSource(xmlSource);
        // A null InputSource comes only from a failed conversion, such as null text; doc is then
        // left unchanged.
        if (is != null)
        {
            doc = docBuilder.parse(is);
            // normalize merges adjacent text nodes, so each run of text reads as one node.
            doc.normalize();
        }
    }

    public void LoadSource(InputSource xmlSource) throws SAXException, IOException {
        doc = docBuilder.parse(xmlSource);
        doc.normalize();
    }
    
    public void LoadSource(File xmlFile) throws SAXException, IOException {
        doc = docBuilder.parse(xmlFile);
        doc.normalize();
    }

    /////////////
    // ACCESOR //
    /////////////

    public NodeList GetNodeList(Element rootNode, String tagname)
    {
        // getElementsByTagName matches all descendants in document order, not only direct
        // children.
        return rootNode.getElementsByTagName(tagname);
    }

    public Element GetRootNode()
    {
        return doc.getDocumentElement();
    }

    public Element GetElementFromNodeList(NodeList nodeList, int index)
    {
        // item returns null past the end of the list, and casting null gives null, so an
        // out-of-range index yields null.
        return (Element)nodeList.item(index);
    }

    ///////////
    // TOOLS //
    ///////////
    public static InputSource StringToInputSource(String text) {
        // getBytes uses the platform default charset, and the parser decodes those bytes by the
        // XML declaration or its own default. Non-ASCII text therefore depends on the two
        // agreeing.
        InputSource is = null;
        try
        {
            is = new InputSource(new ByteArrayInputStream(text.getBytes()));
        }catch(Exception e){}
        return is;
    }

    /**
     * Returns the first matching descendant in document order, or null when there is none.
     */
    public Element GetElementFromElement(Element e, String tagName) {
        NodeList nodes = GetNodeList(e, tagName);
        Element node = GetElementFromNodeList(nodes, 0);
        return node;
    }
}
