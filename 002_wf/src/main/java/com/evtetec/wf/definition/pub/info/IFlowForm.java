/*
 * Exposes the XML flow-form contract as the flow-form type without adding any members.
 */
package com.evtetec.wf.definition.pub.info;

import com.evtetec.wf.definition.xml.IXmlFlowForm;

public interface IFlowForm extends IXmlFlowForm {
}
