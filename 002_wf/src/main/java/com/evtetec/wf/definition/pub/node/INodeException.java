/*
 * Exposes the XML exception contract as the node exception type, adding nothing.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXmlException;

public interface INodeException extends IXmlException {}
