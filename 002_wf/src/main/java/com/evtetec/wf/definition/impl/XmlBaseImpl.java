/*
 * Wraps one definition element and answers reads by delegating to XMLParseUtil, which subclasses
 * reach through getXML. The no-argument constructor leaves the element null, which isNull then
 * reports.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.base.IXmlBase;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlBaseImpl implements IXmlBase {
    private HZElement XML;

    public XmlBaseImpl() {
    }

    public XmlBaseImpl(HZElement _XML) {
        XML = _XML;
    }

    public String getAttributeByName(String nodename, String attname) {
        return XMLParseUtil.getAttribute(XML, nodename, attname);
    }

    public String getText(String nodename) {
        return XMLParseUtil.getText(XML, nodename);
    }

    public String getAttribute(String attname) {
        return XMLParseUtil.getAttribute(XML, attname);
    }

    public String getText() {
        return XMLParseUtil.getTextTrim(XML);
    }

    protected HZElement getXML() {
        return XML;
    }

    public boolean isNull() {
        return (XML == null);
    }

    /**
     * Both serializers dereference the element, so call them only when isNull is false; otherwise
     * a NullPointerException follows.
     */
    public String asXML() {
        return XML.asXML();
    }

    public String getDataString() {
        return XML.asXML();
    }
}
