/*
 * Sets a relation's Base, Type and Relation attributes on its element. getTargetRange stores its
 * argument as the element's text.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlRelationImpl;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLRelation extends XmlRelationImpl {
    public XMLRelation(HZElement XML) {
        super(XML);
    }

    public void setBase(String base) {
        XMLParseUtil.setAttribute(this.getXML(), "Base", base);
    }

    public void setType(String type) {
        XMLParseUtil.setAttribute(this.getXML(), "Type", type);
    }

    public void setRelation(String relation) {
        XMLParseUtil.setAttribute(this.getXML(), "Relation", relation);
    }

    /**
     * Despite its name this method returns nothing; it writes tarange as the element's text.
     */
    public void getTargetRange(String tarange) {
        XMLParseUtil.setText(this.getXML(), tarange);
    }
}
