/*
 * Node event returned by IXmlNode.getNodeEvent: id, name, script text and do-type string.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

public interface IXmlEvent extends IXmlBase {
    public String getEventid();
    public String getEventname();
    public String getScript();
    public String getDoType();
}
