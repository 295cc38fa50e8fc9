/*
 * Exposes a node's control settings from its wrapped element. The Buttons child supplies the
 * button list and several flag attributes, and the Forms child supplies the default form id and
 * the node forms. Each list call builds fresh wrapper objects (XmlButtonImpl, XMLNodeForm) over
 * the matched elements, so results reflect the element as it stands at the time of the call.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.api.XMLNodeForm;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlControlImpl extends XmlBaseImpl implements INodeControl {
    public XmlControlImpl(HZElement _XML) {
        super(_XML);
    }

    /**
     * Each element returned for Buttons becomes one XmlButtonImpl, in list order; an empty list
     * gives an empty result.
     */
    public List<INodeButton> getButton() {
        List<HZElement> actionXMLs = XMLParseUtil.getElementList(getXML(), "Buttons");
        List<INodeButton> result = new ArrayList<>();
        for (int i = 0, n = actionXMLs.size(); i < n; i++) {
            HZElement actionXML = actionXMLs.get(i);
            result.add(new XmlButtonImpl(actionXML));
        }
        return result;
    }

    public String getCustomButton() {
        return XMLParseUtil.getText(getXML(), "Buttons/Custom");
    }

    public String getAuthId() {
        return null;
    }

    public String getAllowGetBackNode() {
        return XMLParseUtil.getAttribute(getXML(), "Buttons", "GetBackFlag");
    }

    public String getAllowRejectNode() {
        return XMLParseUtil.getAttribute(getXML(), "Buttons", "RejectNodes");
    }

    public String getMainDo_AllowRejectNode() {
        return XMLParseUtil.getAttribute(getXML(), "Buttons", "RejectFlag");
    }

    public String getMainDo_SubmitName() {
        return XMLParseUtil.getAttribute(getXML(), "Buttons", "SubmitName");
    }

    public String getDefaultShowFormID() {
        return XMLParseUtil.getAttribute(getXML(), "Forms", "dfID");
    }

    /**
     * True only when the SubmitHide attribute is exactly "1"; any other value, such as "0" or
     * "true", gives false.
     */
    public boolean getMainDo_SubmitHide() {
        String submitHide = XMLParseUtil.getAttribute(getXML(), "Buttons", "SubmitHide");
        return submitHide.equals("1");
    }

    public List<INodeForm> getAllNodeForms() {
        List<HZElement> formXMLs = XMLParseUtil.getElementList(getXML(), "Forms");
        List<INodeForm> result = new ArrayList<>();
        for (int i = 0, n = formXMLs.size(); i < n; i++) {
            HZElement formXML = formXMLs.get(i);
            result.add(new XMLNodeForm(formXML));
        }
        return result;
    }
    
    /**
     * Looks up the Forms child first, then the Form under it whose ID attribute equals formid. No
     * match gives null rather than an empty form.
     */
    public INodeForm getNodeForm(String formid) {
    	HZElement formXML = XMLParseUtil.getElement(getXML(), "Forms");
        HZElement newXML = XMLParseUtil.getElement(formXML, "Form", "ID", formid);
        if (newXML == null) {
        	return null;
        }
        return new XMLNodeForm(newXML);
    }

	@Override
	public boolean delNodeForm(String formid) {
		return false;
	}
}
