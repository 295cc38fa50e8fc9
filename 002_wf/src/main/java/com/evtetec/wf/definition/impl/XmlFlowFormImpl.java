/*
 * Reads one flow-level form definition from its wrapped element. Every value except the form data
 * is an attribute of that element, and the form data is the element's own text.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlFlowFormImpl extends XmlBaseImpl implements IFlowForm {
    public XmlFlowFormImpl(HZElement _XML) {

        super(_XML);
    }

    public String getFormname() {
        return XMLParseUtil.getAttribute(getXML(), "Name");
    }

    public String getFormid() {
        return XMLParseUtil.getAttribute(getXML(), "ID");
    }

    public String getTableid() {
        return XMLParseUtil.getAttribute(getXML(), "TableID");
    }

    public String getFormdata() {
        return XMLParseUtil.getText(getXML());
    }

    public String getFormtype() {
        return XMLParseUtil.getAttribute(getXML(), "FormType");
    }

    public String getIconpos() {
        return XMLParseUtil.getAttribute(getXML(), "IconPos");
    }

    public String getIconpath() {
        return XMLParseUtil.getAttribute(getXML(), "IconPath");
    }

    public String getFormgroup() {
        return XMLParseUtil.getAttribute(getXML(), "FormGroup");
    }

    /**
     * Unlike the other getters here, this uses the getAttribute overload that takes "0" as its
     * leading argument.
     */
    public String getVersion() {
        return XMLParseUtil.getAttribute("0", getXML(), "version");
    }

    /**
     * True only when IsMain is exactly "1"; for example, "0" or "Y" gives false.
     */
    public boolean getIsmain() {
        String isMain = XMLParseUtil.getAttribute(getXML(), "IsMain");
        return isMain.equals("1");
    }

    public String getDataSource() {
        return XMLParseUtil.getAttribute(getXML(), "DataSource");
    }
}
