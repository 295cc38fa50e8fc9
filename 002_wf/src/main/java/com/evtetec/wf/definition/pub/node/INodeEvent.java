/*
 * Exposes the XML event contract as the node event type, adding nothing.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXmlEvent;

public interface INodeEvent extends IXmlEvent {}
