/*
 * Reads one flow variable from its wrapped element: name and id are attributes, while From,
 * Length, Description, InitialValue and Type are child texts.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlFlowVarImpl extends XmlBaseImpl implements IFlowVar {
    public XmlFlowVarImpl(HZElement _XML) {
        super(_XML);
    }

    public String getVarFrom() {
        return XMLParseUtil.getText(getXML(), "From");
    }

    public String getVarName() {
        return XMLParseUtil.getAttribute(getXML(), "name");
    }

    public String getVarId() {
        return XMLParseUtil.getAttribute(getXML(), "id");
    }

    public String getLength() {
        return XMLParseUtil.getText(getXML(), "Length");
    }

    public String getDescription() {
        return XMLParseUtil.getText(getXML(), "Description");
    }

    public String getInitialValue() {
        return XMLParseUtil.getText(getXML(), "InitialValue");
    }

    /**
     * The Type text must be a plain integer such as "1"; empty or non-numeric text makes parseInt
     * throw NumberFormatException.
     */
    public int getVarType() {
        String type = XMLParseUtil.getText(getXML(), "Type");
        return Integer.parseInt(type);
    }
}
