/*
 * Adds setters to the XML button contract for the button's id, name, rename, implementing class,
 * extension class and display name. Those fields can then be changed through this type.
 */
package com.evtetec.wf.definition.pub.node.control;

import com.evtetec.wf.definition.xml.IXmlButton;

public interface INodeButton extends IXmlButton {

    void setButtonId(String buttonId);
    void setButtonName(String buttonName);
    void setButtonReName(String buttonReName);

    void setImplClass(String implClass);

    void setExtendClassName(String extendClassName);

    void setBtnShowName(String btnShowName);
}
