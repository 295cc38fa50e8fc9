/*
 * Reads and writes one button's settings on its wrapped element: id and name are attributes, and
 * ReName and ImplClass are child texts. Two in-memory overrides, set through setBtnShowName and
 * setExtendClassName, win over the element when non-empty. They are never written back to it.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlButtonImpl extends XmlBaseImpl implements INodeButton {

    private static final long serialVersionUID = 1L;
    private String btnShowName;

    private String implClassName;
    public XmlButtonImpl(HZElement _XML) {
        super(_XML);
    }

    public String getButtonId() {
        return XMLParseUtil.getAttribute(getXML(), "id");
    }

    /**
     * Picks the label in three steps: a non-empty override, else the ReName text, else the name
     * attribute. For example, with no override and ReName equal to "", the name attribute is
     * returned.
     */
    public String getBtnShowName() {
        if (null != btnShowName && !"".equals(btnShowName)) {
            return btnShowName;
        }
        String buttonName = getButtonReName();
        if (buttonName.equals("")) {
            buttonName = getButtonName();
        }
        return buttonName;
    }

    public void setBtnShowName(String btnShowName) {
        this.btnShowName = btnShowName;
    }

    public String getButtonName() {
        return XMLParseUtil.getAttribute(getXML(), "name");
    }

    public String getButtonReName() {
        return XMLParseUtil.getText(getXML(), "ReName");
    }

    public String getImgPath() {
        return null;
    }

    /**
     * A non-empty value from setExtendClassName shadows the ImplClass text that setImplClass
     * stores, so setting both returns the in-memory one.
     */
    public String getImplClass() {
        if (implClassName != null && !"".equals(implClassName)) {
            return implClassName;
        }
        return XMLParseUtil.getText(getXML(), "ImplClass");
    }

    public void setExtendClassName(String className) {
        this.implClassName = className;
    }

    public void setButtonId(String id) {
        XMLParseUtil.setAttribute(getXML(), "id", id);
    }

    public void setButtonName(String name) {
        XMLParseUtil.setAttribute(getXML(), "name", name);
    }

    public void setButtonReName(String reName) {
        XMLParseUtil.setTextAdd(getXML(), "ReName", reName);
    }

    public void setImplClass(String className) {
        XMLParseUtil.setTextAdd(getXML(), "ImplClass", className);
    }
}
