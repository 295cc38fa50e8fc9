/*
 * Reads one node exception definition from its wrapped element. The name and code are attributes,
 * Msg and SendUser are child texts, and the Deal child supplies both a type attribute and its own
 * text.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlExceptionImpl extends XmlBaseImpl implements INodeException {

    private static final long serialVersionUID = 1L;

    public XmlExceptionImpl(HZElement _XML) {
        super(_XML);
    }

    public String getExceptionName() {
        return XMLParseUtil.getAttribute(getXML(), "name");

    }

    public String getExceptionCode() {
        return XMLParseUtil.getAttribute(getXML(), "code");
    }

    public String getExceptionMsg() {
        return XMLParseUtil.getText(getXML(), "Msg");
    }

    public String getExceptionSendUser() {
        return XMLParseUtil.getText(getXML(), "SendUser");
    }

    /**
     * This type attribute and the text from getExceptionDeal both come from the same Deal child.
     */
    public String getExceptionDealType() {
        return XMLParseUtil.getAttribute(getXML(), "Deal", "type");
    }

    public String getExceptionDeal() {
        return XMLParseUtil.getText(getXML(), "Deal");
    }
}
