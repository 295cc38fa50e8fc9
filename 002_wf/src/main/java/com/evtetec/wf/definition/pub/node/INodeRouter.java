/*
 * Extends the XML router contract with setters for the router's node id, name and type, and for
 * its x, y, width and height.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.xml.IXmlRouter;

public interface INodeRouter extends IXmlRouter {

    void setNodeid(String cell);

    void setNodename(String name);

    void setNodetype(int nodeType);

    void setRouterPosition(int x, int y, int width, int height);
}
