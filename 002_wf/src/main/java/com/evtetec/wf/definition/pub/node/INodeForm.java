/*
 * Adds setters for the form button and the real form id to the XML node-form contract.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXmlNodeForm;

public interface INodeForm extends IXmlNodeForm {

    void setFormButton(String formButton);

    void setRealFormid(String realFormid);

}
