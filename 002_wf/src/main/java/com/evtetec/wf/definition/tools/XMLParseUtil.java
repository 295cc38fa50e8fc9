/*
 * Static helpers that parse XML text, streams or files into dom4j trees, then read and edit them
 * through HZElement wrappers. Each parse method builds its reader with newReader and returns a
 * wrapper of the root element. When the reader throws DocumentException, the method prints the
 * stack trace and returns null instead of throwing. Lookups take XPath expressions relative to a
 * given element. In getElement and getElementAdd an empty path stands for the element itself.
 * Edits change the dom4j tree in place, so every wrapper over the same element sees them.
 */
package com.evtetec.wf.definition.tools;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

public class XMLParseUtil {

    /**
     * Creates a reader that resolves external entities and DTDs to empty input.
     */
    private static SAXReader newReader() {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    public static HZElement convertStringToXML(String text) {
        // Null or empty text returns null without calling the parser.
        if (text == null || text.length() == 0)
            return null;

        Document doc = null;
        try {

            doc = newReader().read(new StringReader(text));
        } catch (DocumentException de) {

            // Parse errors are printed and not rethrown; doc stays null and the method returns
            // null below.
            de.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (doc == null) {
            return null;
        }

        Element root = doc.getRootElement();

        // Only the root is returned, but it keeps its document as owner, so getParent on it gives
        // null.
        return ElementImpl.getHZElement(root);
    }

    public static HZElement convertStreamToXML(InputStream in) {
        Document doc = null;
        try {
            SAXReader reader = newReader();
            doc = reader.read(in);
        } catch (DocumentException de) {
            de.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (doc == null) {
            return null;
        }
        return ElementImpl.getHZElement(doc.getRootElement());
    }

    public static HZElement convertFileToXML(String filePath) {
        Document doc = null;
        try {
            SAXReader reader = newReader();
            // The string goes to the reader as a system id, which may be a URL or a file name.
            // Only DocumentException is caught here, so other runtime exceptions reach the caller.
            doc = reader.read(filePath);
        } catch (DocumentException de) {

            de.printStackTrace();
        }
        if (doc == null) {
            return null;
        }
        return ElementImpl.getHZElement(doc.getRootElement());
    }

    public static HZElement convertFileToXML(File file) {
        Document doc = null;
        try {
            SAXReader reader = newReader();
            doc = reader.read(file);
        } catch (DocumentException de) {

            de.printStackTrace();
        }
        if (doc == null) {
            return null;
        }
        return ElementImpl.getHZElement(doc.getRootElement());
    }

    public static String getAttribute(HZElement XML, String nodename, String attname) {
        // Uses an empty string as the default, so a missing value and an empty value look the
        // same.
        return getAttribute("", XML, nodename, attname);
    }

    public static String getAttribute(String defaultValue, HZElement XML, String nodename, String attname) {
        // If the child path matches nothing, subXML is null and the default comes back.
        HZElement subXML = getElement(XML, nodename);
        return getAttribute(defaultValue, subXML, attname);
    }

    public static String getAttribute(HZElement XML, String attname) {
        return getAttribute("", XML, attname);
    }

    public static String getAttribute(String defaultValue, HZElement XML, String attname) {
        // The default is returned for a null element, a missing attribute or an empty value. For
        // example, with a="" and default "x" the result is "x".
        if (XML == null)
            return defaultValue;
        Attribute attribute = XML.getElement().attribute(attname);
        if (attribute == null)
            return defaultValue;
        String tmpValue = attribute.getValue();
        if (tmpValue.length() == 0)
            return defaultValue;
        return tmpValue;
    }

    public static void setAttribute(HZElement XML, String nodename, String attname, String attvalue) {
        // Updates an attribute only when the XPath "node/@att" finds one. A missing node or
        // attribute is left as it is and nothing is created.
        Attribute attribute = (Attribute) XML.getElement().selectSingleNode(nodename + "/@" + attname);
        if (attribute == null)
            return;
        attribute.setValue(attvalue);
    }

    public static void setAttribute(HZElement XML, String attname, String attvalue) {
        if (XML == null)
            return;
        // dom4j addAttribute replaces the value if the attribute already exists.
        XML.getElement().addAttribute(attname, attvalue);
    }

    public static void removeAttribute(HZElement XML, String attname) {
        if (XML == null)
            return;
        Attribute attribute = XML.getElement().attribute(attname);
        // Removing an attribute that is not there does nothing.
        if (attribute == null)
            return;
        XML.getElement().remove(attribute);
    }

    public static String getText(HZElement XML, String nodename) {

        HZElement tmpElement = getElement(XML, nodename);
        // A path that matches nothing reads as an empty string. The Trim variant also collapses
        // inner whitespace, as dom4j getTextTrim does.
        if (tmpElement == null)
            return "";
        return tmpElement.getElement().getText();
    }

    public static String getTextTrim(HZElement XML, String nodename) {

        HZElement tmpElement = getElement(XML, nodename);
        if (tmpElement == null)
            return "";
        return tmpElement.getElement().getTextTrim();
    }

    public static String getText(HZElement XML) {
        if (XML == null)
            return "";
        return XML.getElement().getText();
    }

    public static String getTextTrim(HZElement XML) {
        if (XML == null)
            return "";
        return XML.getElement().getTextTrim();
    }

    public static void setText(HZElement XML, String nodename, String Text) {
        HZElement tmpElement = getElement(XML, nodename);
        // This does nothing when the path is missing; setTextAdd creates it instead.
        if (tmpElement == null)
            return;
        tmpElement.getElement().setText(Text);
    }

    /**
     * setTextAdd:(替代setText，能自动增加层节点).
     *
     * @param XML
     * @param nodename
     * @param Text
     */
    public static void setTextAdd(HZElement XML, String nodename, String Text) {
        // Missing levels of the path are created first, and a null text is stored as an empty
        // string.
        HZElement tmpElement = getElementAdd(XML, nodename);
        if (tmpElement == null)
            return;
        if (Text == null)
            Text = "";
        tmpElement.getElement().setText(Text);
    }

    public static void setText(HZElement XML, String Text) {
        if (XML == null)
            return;
        if (Text == null)
            Text = "";
        XML.getElement().setText(Text);
    }

    public static HZElement getElement(HZElement XML, String nodename, String attname, String attvalue) {
        // Builds a predicate path. For example, "Node", "id", "n1" becomes Node[@id='n1'].
        StringBuilder sb = new StringBuilder();
        sb.append(nodename);
        sb.append("[@");
        sb.append(attname);
        sb.append("='");
        sb.append(attvalue);
        sb.append("']");
        // Only the first match is wrapped, and no match gives null.
        Element tmpElement = (Element) XML.getElement().selectSingleNode(sb.toString());
        return ElementImpl.getHZElement(tmpElement);
    }

    public static List<HZElement> getElements(HZElement XML, String nodename, String attname, String attvalue) {
        StringBuilder sb = new StringBuilder();
        sb.append(nodename);
        sb.append("[@");
        sb.append(attname);
        sb.append("='");
        sb.append(attvalue);
        sb.append("']");
        // The double cast treats the node list as elements without checking each item.
        List<Element> list = (List<Element>) (List<?>) (XML.getElement().selectNodes(sb.toString()));
        return ElementImpl.getHZElementList(list);
    }

    public static HZElement getElement(HZElement XML, String nodename) {
        // An empty name returns the same wrapper passed in, not a new one.
        if (nodename.length() == 0)
            return XML;
        Element tmpElement = (Element) XML.getElement().selectSingleNode(nodename);
        return ElementImpl.getHZElement(tmpElement);
    }

    /**
     * Same lookup as getElement but returns the raw dom4j element, for use inside this class.
     */
    private static Element _getElement(HZElement XML, String nodename) {
        if (nodename.length() == 0)
            return XML.getElement();
        return (Element) XML.getElement().selectSingleNode(nodename);
    }

    /**
     * Creates each missing level of a slash path. For "a/b/c" where only "a" exists, the lookup
     * fails, the method recurses on "a/b", which recurses on "a" and finds it. It then adds "b"
     * under "a" and "c" under "b", and returns "c".
     */
    public static HZElement getElementAdd(HZElement XML, String nodename) {
        if (nodename.length() == 0)
            return XML;
        HZElement tmpElement = getElement(XML, nodename);
        if (tmpElement == null) {
            // The path is split at its last slash into a parent path and one child name. A name
            // without a slash has an empty parent path, which resolves to XML itself.
            String tmpNodeName = nodename.indexOf("/") == -1 ? "" : nodename.substring(0, nodename.lastIndexOf("/"));
            String addNodeName = nodename.indexOf("/") == -1 ? nodename
                    : nodename.substring(nodename.lastIndexOf("/") + 1);
            HZElement preElement = getElementAdd(XML, tmpNodeName);
            return addElement(preElement, addNodeName);
        }
        return tmpElement;
    }

    public static List<HZElement> getElements(HZElement XML, String nodename) {
        // Returns every match, or an empty list when nothing matches.
        return ElementImpl.getHZElementList((List<Element>) (List<?>) XML.getElement().selectNodes(nodename));
    }

    public static List<HZElement> getElementList(HZElement XML, String nodename) {

        // An empty name lists the direct children of XML itself.
        if (nodename.length() == 0)
            return ElementImpl.getHZElementList(XML.getElement().elements());
        Element tmpElement = _getElement(XML, nodename);
        // A missing path gives null, not an empty list, unlike getElements.
        if (tmpElement == null)
            return null;
        return ElementImpl.getHZElementList(tmpElement.elements());
    }

    public static int getLength(List<Object> XMLs) {

        // A null list counts as zero.
        if (XMLs == null)
            return 0;
        return XMLs.size();

    }

    /**
     * addElement:只增加一层子节点.
     *
     * @param XML
     * @param nodeName
     * @return
     */
    public static HZElement addElement(HZElement XML, String nodeName) {
        // Null parent, null name or empty name gives null and adds nothing.
        if (XML == null || nodeName == null || nodeName.length() == 0)
            return null;
        // The new element is created detached, then appended as the last child of XML.
        Element tmpXML = DocumentHelper.createElement(nodeName);
        XML.getElement().add(tmpXML);
        return ElementImpl.getHZElement(tmpXML);
    }

    public static HZElement getNewElement(String nodeName) {
        if (nodeName == null || nodeName.length() == 0)
            return null;
        // The element has no parent; addElement(HZElement, HZElement) can attach it later.
        return ElementImpl.getHZElement(DocumentHelper.createElement(nodeName));
    }

    public static void addElement(HZElement XML, HZElement addXML) {
        XML.getElement().add(addXML.getElement());
    }

    public static boolean removeNode(HZElement XML, String nodename) {

        // True also covers "nothing to remove": an empty name, no match, or no parent found.
        if (nodename.length() == 0)
            return true;
        HZElement tmpElement = getElement(XML, nodename);
        if (tmpElement == null)
            return true;
        // The parent path is cut at the last slash: "a/b/c" gives "a/b", and "c" gives "", which
        // is XML itself.
        String parentNodeName = nodename.indexOf("/") == -1 ? "" : nodename.substring(0, nodename.lastIndexOf("/"));
        HZElement parentXML = getElement(XML, parentNodeName);
        if (parentXML == null)
            return true;
        // The dom4j remove returns true only if the element was a direct child of that parent.
        return parentXML.getElement().remove(tmpElement.getElement());
    }

    public static boolean removeNode(HZElement XML, HZElement delXML) {
        // Null arguments count as success. Otherwise the result is false when delXML is not a
        // direct child of XML.
        if (XML == null || delXML == null)
            return true;
        return XML.getElement().remove(delXML.getElement());
    }

    public static boolean remove(HZElement XML) {
        Element parent = XML.getElement().getParent();
        // getParent is null for a detached element and for a document root, so both return false.
        if (parent == null)
            return false;
        return parent.remove(XML.getElement());
    }

    public static HZElement getParent(HZElement XML) {
        Element parent = XML.getElement().getParent();

        // No parent element gives a null wrapper.
        return ElementImpl.getHZElement(parent);
    }

}
