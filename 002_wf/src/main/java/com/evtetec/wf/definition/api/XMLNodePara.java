/*
 * Writes a node parameter's name and id as attributes of its element and its initial value as the
 * element's text, through XMLParseUtil.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlNodeParaImpl;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLNodePara extends XmlNodeParaImpl {
    public XMLNodePara(HZElement XML) {
        super(XML);
    }

    public void setParaName(String name) {
        XMLParseUtil.setAttribute(this.getXML(), "name", name);
    }

    public void setParaId(String id) {
        XMLParseUtil.setAttribute(this.getXML(), "id", id);
    }

    public void setInitialValue(String value) {
        XMLParseUtil.setText(this.getXML(), value);
    }
}
