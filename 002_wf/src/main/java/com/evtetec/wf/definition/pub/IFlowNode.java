/*
 * Describes one executable node of a flow definition by extending the XML node contract. It adds
 * typed lists of routers, sub-flows, participant users, events, exceptions and parameters.
 * Outgoing routers, participant controls and users, and events can be fetched singly by key, and a
 * to-router can be added by name. The node also carries the graphical map of its flow through
 * setFlowMap and getFlowMap.
 */
package com.evtetec.wf.definition.pub;

import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.node.INodePara;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.xml.IXmlNode;

import java.util.List;

public interface IFlowNode extends IXmlNode {

    @Override
    List<INodeRouter> getRouters();

    @Override
    List<INodeRouter> getAllToRouters();

    INodeRouter getToRouter(String router);

    INodeRouter addToRouter(String router);

    INodeControl getParticipantsControl(String nodeid);

    @Override
    List<INodeSubflow> getSubFlowList();

    INodeAuthUser getParticipantsUser(String nodeid);

    @Override
    List<INodeAuthUser> getParticipantsUserList();

    @Override
    List<INodeEvent> getAllEvents();

    INodeEvent getNodeEvent(String nodeid);

    @Override
    List<INodeException> getExceptions();

    @Override
    List<INodePara> getAllNodePara();

    void setFlowMap(IFlowMap flowMap);

    IFlowMap getFlowMap();

}
