/*
 * Describes the drawn layout of one flow: its id, name, node and line counts, its swimlane, and
 * lines and nodes that are looked up or deleted by string id. IFlowNode attaches to it through
 * setFlowMap.
 */
package com.evtetec.wf.definition.pub;

import com.evtetec.wf.definition.pub.map.IMapLine;
import com.evtetec.wf.definition.pub.map.IMapNode;
import com.evtetec.wf.definition.pub.map.IMapSwimlane;

public interface IFlowMap {

    String getFlowid();

    String getFlowname();

    int getNodeNum();

    int getLineNum();

    IMapSwimlane getSwimlane();

    IMapLine getLineById(String id);

    IMapNode getNodeById(String id);

    void deleteLineById(String id);

    void deleteNodeByid(String id);

}
