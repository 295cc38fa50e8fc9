/*
 * Exposes the XML node-parameter contract as the node parameter type, adding nothing.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXmlNodePara;

public interface INodePara extends IXmlNodePara {}
