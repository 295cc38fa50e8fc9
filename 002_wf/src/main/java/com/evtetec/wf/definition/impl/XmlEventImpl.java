/*
 * Reads one node event from its wrapped element: ID, Name and Type come from attributes, and the
 * script is the element's own text rather than a child's.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlEventImpl extends XmlBaseImpl implements INodeEvent {
    public XmlEventImpl(HZElement _XML) {
        super(_XML);
    }

    public String getEventid() {
        return XMLParseUtil.getAttribute(getXML(), "ID");
    }

    public String getEventname() {
        return XMLParseUtil.getAttribute(getXML(), "Name");
    }

    public String getScript() {
        return XMLParseUtil.getText(getXML());
    }

    public String getDoType() {
        return XMLParseUtil.getAttribute(getXML(), "Type");
    }
}
