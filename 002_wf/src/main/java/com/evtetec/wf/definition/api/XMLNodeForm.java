/*
 * Setters for a node's form settings. Each stores a string as the text of a child of the form
 * element: Buttons and SubId directly, and the read, edit, hidden, no-output, must-input and other
 * field lists under Fields. All writes go through XMLParseUtil.setTextAdd, the adding variant of
 * setText.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlNodeFormImpl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLNodeForm extends XmlNodeFormImpl implements INodeForm {
    public XMLNodeForm(HZElement XML) {
        super(XML);
    }

    public void setFormButton(String buttons) {
        XMLParseUtil.setTextAdd(this.getXML(), "Buttons", buttons);
    }

    public void setRealFormid(String realFormid) {
        XMLParseUtil.setTextAdd(this.getXML(), "SubId", realFormid);
    }

    public void setReadFields(String readFields) {
        // The path "Fields/ReadFields" puts the list under a Fields child; the following setters
        // use sibling elements under the same parent.
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/ReadFields", readFields);
    }

    public void setEditFields(String editFields) {
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/EditFields", editFields);
    }

    public void setHideFields(String hideFields) {
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/HideFields", hideFields);
    }

    public void setNoOutFields(String noOutFields) {
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/NoOutFields", noOutFields);
    }

    public void setMustInputFields(String mustInputFields) {
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/MustInputFields", mustInputFields);
    }

    public void setOtherFields(String otherFields) {
        XMLParseUtil.setTextAdd(this.getXML(), "Fields/OtherFields", otherFields);
    }
}
