/*
 * Editable view of a node's control XML that extends XmlControlImpl with setters writing
 * attributes and text into the wrapped element. Button settings go to attributes of the Buttons
 * child and the default form to the Forms child. Form lookups create a missing Form entry on
 * demand, while deletion and replacement operate on the Forms subtree.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlControlImpl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLControl extends XmlControlImpl {

	/**
	 * 굳뫘標욋넋埼토零
	 * 
	 */
	public XMLControl(HZElement XML) {
		super(XML);

	}

	/**
	 * 俚륜눔無킹객큐뫘鑒
	 * 
	 * @param flag
	 */
	public void setSysButton(String flag) {
		// Writes the Flag attribute on the Buttons child, not on the control element itself.
		XMLParseUtil.setAttribute(getXML(), "Buttons", "Flag", flag);
	}

	/**
	 * 俚륜눔凜땍객큐뫘鑒
	 * 
	 * @param button
	 */

	public void setCustomButton(String button) {
		// Replaces the text of the control element itself, not the text of the Buttons child.
		XMLParseUtil.setText(getXML(), button);
	}

	/**
	 * 삿혤劤땍객큐뚤蹶
	 * 
	 * @return
	 */
	public XMLButton getNewButton() {
		// The fixed Action markup names ActionSubmit as its ImplClass. Each call builds and
		// appends a new copy, so calling this twice leaves two submit actions under Buttons.
		String butStr = "<Action id=\"submit\" name=\"\u63d0\u4ea4\"> <ReName>\u63d0\u4ea4</ReName> <ImplClass>com.evtetec.wf.action.ActionSubmit</ImplClass> </Action>";
		HZElement nXML = XMLParseUtil.convertStringToXML(butStr);
		HZElement pXML = XMLParseUtil.getElement(getXML(), "Buttons");
		// The new element is attached before it is wrapped, so edits made through the returned
		// XMLButton change this control's tree.
		XMLParseUtil.addElement(pXML, nXML);
		return new XMLButton(nXML);
	}

	/**
	 * 俚륜辜역
	 * 
	 * @param flag
	 */
	public void setMainDo_AllowGetBackNode(String flag) {
		XMLParseUtil.setAttribute(getXML(), "Buttons", "GetBackFlag", flag);
	}

	/**
	 * 俚륜譚독
	 * 
	 * @param flag
	 */
	public void setMainDo_AllowRejectNode(String flag) {
		XMLParseUtil.setAttribute(getXML(), "Buttons", "RejectFlag", flag);
	}

	/**
	 * 俚륜瓊구객큐츰냔
	 */
	public void setMainDo_SubmitName(String name) {
		XMLParseUtil.setAttribute(getXML(), "Buttons", "SubmitName", name);
	}

	/**
	 * 俚륜琦쥣쌘됴객큐禿쇌
	 */
	public void setMainDo_SubmitHide(boolean flag) {
		// The boolean is stored as "1" or "0".
		XMLParseUtil.setAttribute(getXML(), "Buttons", "SubmitHide", flag ? "1" : "0");

	}

	/**
	 * 俚륜츱晤객query魚射거ID
	 */
	public void setDefaultShowFormID(String formid) {
		XMLParseUtil.setAttribute(getXML(), "Forms", "dfID", formid);
	}

	/**
	 * 삿혤깎뒀酘黨
	 */
	@Override
	public INodeForm getNodeForm(String formid) {
		INodeForm form = super.getNodeForm(formid);
		// A missing form is created rather than reported, so callers receive an object for any
		// formid.
		if (form == null) {
			// 툽눔깎뒀
			HZElement formXML = XMLParseUtil.getElement(getXML(), "Forms");
			HZElement newXML = XMLParseUtil.convertStringToXML("<Form/>");
			// The new Form carries only its ID attribute; every other setting comes from later
			// calls on the returned XMLNodeForm.
			XMLParseUtil.setAttribute(newXML, "ID", formid); // 혼桿깎뒀ID،
			// 痰아
			XMLParseUtil.addElement(formXML, newXML);
			form = new XMLNodeForm(newXML);
		}
		return form;
	}

	/**
	 * 庫뇜kxxx_form깎뒀堵齡
	 */
	@Override
	public boolean delNodeForm(String formid) {
		HZElement formXML = XMLParseUtil.getElement(getXML(), "Forms/Form", "ID", formid);
		// A form that is absent counts as deleted, so this returns true for an unknown id.
		if (formXML == null) {
			return true;
		}
		return XMLParseUtil.remove(formXML);

	}

	/**
	 * 뫘劤깎뒀,호숯殮쌈닒KV瓊黨
	 * 
	 * @param forms
	 */
	public void replaceForms(String forms) {
		// The old Forms block is removed first, so the parsed string must itself be the Forms
		// element if later lookups of "Forms" are to find it.
		XMLParseUtil.removeNode(getXML(), "Forms");
		HZElement formXML = XMLParseUtil.convertStringToXML(forms);
		XMLParseUtil.addElement(getXML(), formXML);
	}
}
