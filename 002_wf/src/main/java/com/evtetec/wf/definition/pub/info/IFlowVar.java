/*
 * Exposes the XML flow-variable contract as the flow-variable type without adding any members.
 */
package com.evtetec.wf.definition.pub.info;

import com.evtetec.wf.definition.xml.IXmlFlowVar;

public interface IFlowVar extends IXmlFlowVar {
}
