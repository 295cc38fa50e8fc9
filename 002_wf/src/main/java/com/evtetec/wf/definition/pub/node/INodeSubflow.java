/*
 * Exposes the XML sub-flow contract as the node sub-flow type, adding nothing.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXMLSubFlowInfo;

public interface INodeSubflow extends IXMLSubFlowInfo{}
