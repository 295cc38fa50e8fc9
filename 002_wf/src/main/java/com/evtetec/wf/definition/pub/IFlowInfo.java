/*
 * Declares the published view of a flow definition. It builds on the XML flow contract and adds
 * lookups of forms by name, nodes and routers by id, the start node, and a node copy keyed by a
 * token.
 */
package com.evtetec.wf.definition.pub;

import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.xml.IXmlFlowInfo;

import java.util.List;

public interface IFlowInfo extends IXmlFlowInfo {


    void setLimitSet(int[] limitSet);

    @Override
    List<IFlowVar> getAllVar();

    @Override
    List<IFlowForm> getAllFlowForms();

    IFlowForm getFlowForm(String name);

    @Override
    List<IFlowNode> getAllNodes();

    /**
     * 取得所有节点, 包括虚拟节点
     * @return
     */
    @Override
    List<IFlowNode> getAllNodesAndVirtual();

    IFlowNode getNodeById(String nodeId);

    IFlowNode getStartNode();

    IFlowNode getCopyNode(Object token, String nodeId);

    INodeRouter getRouterById(String cell);

    boolean isXml();

}
