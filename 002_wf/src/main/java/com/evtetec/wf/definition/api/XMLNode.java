/*
 * Edits one workflow node's definition by writing attributes, text and child elements into XML,
 * and keeps a layout map and the whole process document in step with it. The node element comes
 * from the constructor, the map element from setFlowMap or setMapXML, and the process document
 * from setAllXML. Each of these must be set before any method that reads it. Renaming or retyping
 * a node updates the node element, its map entry and every process Router whose NodeID names the
 * node. Outgoing routers are gathered from the node's own Transitions and from virtual sibling
 * nodes, and new router IDs come from a counter kept on the map element.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlEventImpl;
import com.evtetec.wf.definition.impl.XmlNodeImpl;
import com.evtetec.wf.definition.pub.IFlowMap;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XMLNode extends XmlNodeImpl implements IFlowNode {
    /**
     * Whole process document, searched by setReleationNodeRouter when a node's name or type
     * changes.
     */
    private HZElement XML;
    /**
     * The node's own element as passed to the constructor; most setters write here.
     */
    private HZElement nodeXML;
    /**
     * Layout element holding <node> and <line> entries keyed by ID, plus the LineNum counter that
     * addToRouter uses.
     */
    private HZElement mapXML;
    private IFlowMap flowMap;

    public XMLNode(HZElement XML) {
        super(XML);
        this.nodeXML = XML;
    }

    public void setAllXML(HZElement xml) {
        // Only the first call takes effect; later calls keep the document already set.
        // setReleationNodeRouter searches this document.
        if (this.XML == null) this.XML = xml;
    }

    public void setMapXML(HZElement xml) {
        this.mapXML = xml;
    }

    public void setFlowMap(IFlowMap flowMap) {
        // The cast throws ClassCastException for any other IFlowMap; the map's element becomes the
        // layout element used by later position and router calls.
        XMLMap map = (XMLMap)flowMap;
        this.flowMap = flowMap;
        this.mapXML = map.getXML();
    }

    public IFlowMap getFlowMap() {
        return this.flowMap;
    }

    /**
     * Finds or creates this node's <node> entry in the map, then overwrites Name, Type and
     * coordinates, and resets "sub" to "0" on every call.
     */
    public void setNodePosition(int px, int py) {
        String nodeid = this.getNodeid();
        String nodename = this.getNodename();
        String nodetype = XMLParseUtil.getAttribute(this.nodeXML, "Type");
        HZElement nXML = XMLParseUtil.getElement(this.mapXML, "node", "ID", nodeid);
        if (nXML == null) {
            nXML = XMLParseUtil.convertStringToXML("<node/>");
            XMLParseUtil.setAttribute(nXML, "ID", nodeid);
            XMLParseUtil.addElement(this.mapXML, nXML);
        }

        XMLParseUtil.setAttribute(nXML, "Name", nodename);
        XMLParseUtil.setAttribute(nXML, "Type", nodetype);
        XMLParseUtil.setAttribute(nXML, "sub", "0");
        XMLParseUtil.setAttribute(nXML, "x", "" + px);
        XMLParseUtil.setAttribute(nXML, "y", "" + py);
    }

    public void setDynamic(boolean dy) {
        // There is no null check here, so the map entry must already exist, for example from
        // setNodePosition.
        HZElement nXML = XMLParseUtil.getElement(this.mapXML, "node", "ID", this.getNodeid());
        XMLParseUtil.setAttribute(nXML, "Dynamic", dy?"1":"0");
    }

    /**
     * Copies the "sub" flag from another node's map entry onto this one; both entries must be in
     * this node's map. Call it after setNodePosition, which resets "sub" to "0".
     */
    public void setMapNodeSubFromCopyNode(Object cNode) {
        XMLNode copyNode = (XMLNode)cNode;
        HZElement copyXML = XMLParseUtil.getElement(this.mapXML, "node", "ID", copyNode.getNodeid());
        String flag = XMLParseUtil.getAttribute(copyXML, "sub");
        HZElement nXML = XMLParseUtil.getElement(this.mapXML, "node", "ID", this.getNodeid());
        XMLParseUtil.setAttribute(nXML, "sub", flag);
    }

    public int[] getNodePosition() {
        String nodeid = this.getNodeid();
        HZElement nXML = XMLParseUtil.getElement(this.mapXML, "node", "ID", nodeid);
        // A missing attribute reads as "0"; non-numeric text makes parseInt throw
        // NumberFormatException.
        int x = Integer.parseInt(XMLParseUtil.getAttribute("0", nXML, "x"));
        int y = Integer.parseInt(XMLParseUtil.getAttribute("0", nXML, "y"));
        int[] r = new int[2];
        r[0] = x;
        r[1] = y;
        return r;
    }

    /**
     * The name is stored in the node element, in the map entry if there is one, and in each
     * process Router that targets this node.
     */
    public void setNodename(String nodeName) {
        XMLParseUtil.setAttribute(this.nodeXML, "Name", nodeName);
        String nodeid = this.getNodeid();
        HZElement n = XMLParseUtil.getElement(this.mapXML, "node", "ID", nodeid);
        if (n != null) {
            XMLParseUtil.setAttribute(n, "Name", nodeName);
        }

        this.setReleationNodeRouter(nodeid, "NodeName", nodeName);
    }

    public void setNodetype(int nodeType) {
        int type = Integer.parseInt(XMLParseUtil.getAttribute(this.nodeXML, "Type"));
        // End, End_Instance and every type below Max_Start are fixed, so the call returns without
        // change; the stored Type must be numeric or parseInt throws.
        if (type == NodeTypeEnum.Node_End || type == NodeTypeEnum.Node_End_Instance || type < NodeTypeEnum.Max_Start) return;
        XMLParseUtil.setAttribute(this.nodeXML, "Type", "" + nodeType);
        String nodeid = this.getNodeid();
        HZElement n = XMLParseUtil.getElement(this.mapXML, "node", "ID", nodeid);
        // Unlike setNodename, this step does not check whether the map entry exists.
        XMLParseUtil.setAttribute(n, "Type", "" + nodeType);
        this.setReleationNodeRouter(nodeid, "NodeType", "" + nodeType);
    }

    /**
     * Sets attribute name to value on every Router in the process document whose NodeID equals
     * nodeid; a null or empty router list leaves everything unchanged.
     */
    private void setReleationNodeRouter(String nodeid, String name, String value) {
        List<HZElement> lst = XMLParseUtil.getElements(this.XML, "WorkflowProcesses/WorkflowProcess/Transitions/ToRouter/Router");
        if (lst == null || lst.size() == 0) {
            return;
        } else {
            String nodeID = "";
            int n = lst.size();

            for(int i = 0; i < n; ++i) {
                HZElement r = lst.get(i);
                nodeID = XMLParseUtil.getAttribute(r, "NodeID");
                if (nodeID.equals(nodeid)) {
                    XMLParseUtil.setAttribute(r, name, value);
                }
            }
        }
    }

    public void setNextSelectType(int type) {
        // Only 2 is stored as "2"; any other value becomes "1".
        XMLParseUtil.setAttribute(this.nodeXML, "nxtType", type == 2?"2":"1");
    }

    /**
     * Writes nxtSelected as "1" or "0" on the node element.
     */
    public void getNextSelected(boolean is) {
        XMLParseUtil.setAttribute(this.nodeXML, "nxtSelected", is?"1":"0");
    }

    public void setAsyn(int is) {
        // Only 1 is stored as "1"; any other value becomes "0".
        XMLParseUtil.setAttribute(this.getXML(), "asyn", is == 1?"1":"0");
    }

    public void backAsyn(String xml) {
        // getBackAsyn parses this string as an int, so it must hold digits.
        XMLParseUtil.setAttribute(this.getXML(), "backAsyn", xml);
    }

    public int getBackAsyn() {
        // Returns -1 when the attribute is absent.
        return Integer.parseInt(XMLParseUtil.getAttribute("-1", this.getXML(), "backAsyn"));
    }

    public void delBackAsyn() {
        // After removal getBackAsyn returns -1 again.
        XMLParseUtil.removeAttribute(this.getXML(), "backAsyn");
    }

    public void setEditLock(boolean lock) {
        XMLParseUtil.setAttribute(this.nodeXML, "lock", lock?"1":"0");
    }

    /**
     * Any argument below 0 leaves its setting untouched, so one value can be changed alone. For
     * example, setNodeLimit(-1, 48, -1, -1, -1) only sets LimitDate to "48". limitHandle is stored
     * as the text of DoOverPass, not as an attribute.
     */
    public void setNodeLimit(int limit, int limitHours, int warnHours, int resendFreq, int limitHandle) {
        HZElement lXML = XMLParseUtil.getElement(this.nodeXML, "LimitSet");
        if (warnHours > -1) {
            XMLParseUtil.setAttribute(lXML, "WaringDate", "" + warnHours);
        }

        if (limit > -1) {
            XMLParseUtil.setAttribute(lXML, "LimitType", "" + limit);
        }

        if (limitHours > -1) {
            XMLParseUtil.setAttribute(lXML, "LimitDate", "" + limitHours);
        }

        if (resendFreq > -1) {
            XMLParseUtil.setAttribute(lXML, "ReMsgNum", "" + resendFreq);
        }

        if (limitHandle > -1) {
            XMLParseUtil.setText(lXML, "DoOverPass", "" + limitHandle);
        }

    }

    public void setNodeMemo(String memo) {
        XMLParseUtil.setText(this.nodeXML, "Memo", memo);
    }

    public void setRobotClassName(String classname) {
        XMLParseUtil.setText(this.nodeXML, "RobotClassName", classname);
    }

    public void setClusterClassName(String classname) {
        // The path addresses the ClassName child of the node's Cluster element; setClusterUrl
        // writes its sibling Url.
        XMLParseUtil.setText(this.nodeXML, "Cluster/ClassName", classname);
    }

    public void setClusterUrl(String Url) {
        XMLParseUtil.setText(this.nodeXML, "Cluster/Url", Url);
    }

    public void setInteractiveClassName(String classname) {
        XMLParseUtil.setText(this.nodeXML, "Interactive", classname);
    }

    public void setNodeClassNam(String classname) {
        XMLParseUtil.setText(this.nodeXML, "NodeClassName", classname);
    }

    public void setDoPass(int per) {
        XMLParseUtil.setAttribute(this.nodeXML, "DoPass", "" + per);
    }

    public void setAutoPassCurUser(boolean per) {
        XMLParseUtil.setAttribute(this.nodeXML, "AutoPassCurUser", per?"1":"0");
    }

    public void setAutoPass(boolean per) {
        XMLParseUtil.setAttribute(this.nodeXML, "AutoPass", per?"1":"0");
    }

    public void setAgentFlag(boolean per) {
        XMLParseUtil.setAttribute(this.nodeXML, "AgentFlag", per?"1":"0");
    }

    /**
     * Returns the existing event when super finds one with this id. Otherwise it appends a new
     * <Event> under the node's Events element, using a generated unid when id is null or empty.
     */
    public INodeEvent addNodeEvent(String id) {
        INodeEvent event = super.getNodeEvent(id);
        if (event == null) {
            if (id == null || id.length() == 0) {
                id = UUIDFun.getUnid();
            }

            HZElement xEvent = XMLParseUtil.convertStringToXML("<Event/>");
            XMLParseUtil.setAttribute(xEvent, "ID", id);
            HZElement parentEvent = XMLParseUtil.getElement(this.nodeXML, "Events");
            XMLParseUtil.addElement(parentEvent, xEvent);
            event = new XmlEventImpl(xEvent);
        }

        return event;
    }

    public boolean deleteEventById(String id) {
        // An event that is not there counts as deleted and returns true; otherwise the result of
        // the removal is returned.
        HZElement eventXML = XMLParseUtil.getElement(this.nodeXML, "Events/Event", "ID", id);
        if (eventXML == null) return true;
        return XMLParseUtil.remove(eventXML);
    }

    public void setSubFlowWait(boolean wait) {
        // Writes the Wait attribute on the node's SubFlow child rather than on the node itself.
        XMLParseUtil.setAttribute(this.nodeXML, "SubFlow", "Wait", wait?"1":"0");
    }

    public void setSubFlowMulit(boolean mulit) {
        XMLParseUtil.setAttribute(this.nodeXML, "SubFlow", "Mulit", mulit?"1":"0");
    }

    /**
     * Replaces the whole list: all existing Flow children are removed first, then one Flow is
     * added per entry. Each inner list needs at least two items, ID at index 0 and Name at index
     * 1. A null or empty list leaves SubFlow with no flows.
     */
    public void setSubFlowList(List<List<String>> para) {
        HZElement pXML = XMLParseUtil.getElement(this.nodeXML, "SubFlow");
        List<HZElement> sXMLs = XMLParseUtil.getElements(this.nodeXML, "SubFlow/Flow");
        int n = sXMLs.size();

        int i;
        HZElement sXML;
        for(i = 0; i < n; ++i) {
            sXML = sXMLs.get(i);
            XMLParseUtil.removeNode(pXML, sXML);
        }

        if (para != null && para.size() != 0) {
            n = para.size();

            for(i = 0; i < n; ++i) {
                List<String> subFlow = para.get(i);
                sXML = XMLParseUtil.convertStringToXML("<Flow/>");
                XMLParseUtil.setAttribute(sXML, "ID", subFlow.get(0));
                XMLParseUtil.setAttribute(sXML, "Name", subFlow.get(1));
                XMLParseUtil.addElement(pXML, sXML);
            }

        }
    }

    /**
     * The node's own routers are taken unfiltered. For any node other than "Start", routers on
     * virtual sibling nodes are added when getToRouter's Includes/Executions check lets them
     * through.
     */
    public List<INodeRouter> getAllToRouters() {
        String nodeid = this.getNodeid();
        List<INodeRouter> result = new ArrayList<>();
        this.getToRouter(nodeid, this.getXML(), result, false);
        if (nodeid.equals("Start")) {
            return result;
        } else {
            List<XMLNode> vXMLs = this.getAllVirtualNodes();
            int n = vXMLs.size();

            for(int i = 0; i < n; ++i) {
                XMLNode vNode = vXMLs.get(i);
                this.getToRouter(nodeid, vNode.getXML(), result, true);
            }

            return result;
        }
    }

    /**
     * Wraps each router as XMLToRouter and skips those whose target is nodeid itself. fromID is
     * set to nodeid, so routers taken from a virtual node are reported as leaving this node.
     */
    private void getToRouter(String nodeid, HZElement xml, List<INodeRouter> result, boolean check) {
        List<HZElement> rXMLs = XMLParseUtil.getElementList(xml, "Transitions/ToRouter");
        if (rXMLs != null && !rXMLs.isEmpty()) {
            String executions;
            int n = rXMLs.size();

            for(int i = 0; i < n; ++i) {
                HZElement rXML = rXMLs.get(i);
                XMLToRouter e = new XMLToRouter(rXML);
                String eNodeid = e.getNodeid();
                if (!eNodeid.equals(nodeid)) {
                    e.setFromID(nodeid);
                    e.setMapXML(this.mapXML);
                    // With empty Includes, a router is kept unless nodeid is listed in Executions.
                    // For example, Executions "N1;N2" is searched as ";N1;N2;" for ";N2;", so node
                    // N2 skips it. With non-empty Includes, the router is kept only if nodeid is
                    // listed there.
                    if (check) {
                        // A ";" on both sides matches whole entries only, e.g. "A;B" is searched
                        // as ";A;B;" for ";B;", so "B" does not match "XB".
                        String includes = e.getIncludes() + ";";
                        if (";".equals(includes)) {
                            executions = e.getExecutions() + ";";
                            if (!";".equals(executions) && (";" + executions).indexOf(";" + nodeid + ";") != -1) {
                                continue;
                            }
                        } else if ((";" + includes).indexOf(";" + nodeid + ";") == -1) {
                            continue;
                        }
                    }

                    result.add(e);
                }
            }

        }
    }

    /**
     * Wraps every child of this node's parent, this node included, and keeps those whose type is
     * Node_Virtual.
     */
    private List<XMLNode> getAllVirtualNodes() {
        HZElement parentXML = XMLParseUtil.getParent(this.getXML());
        List<HZElement> nodesXML = XMLParseUtil.getElementList(parentXML, "");
        List<XMLNode> nodes = new ArrayList<>();
        int n = nodesXML.size();

        for(int i = 0; i < n; ++i) {
            HZElement nodeXML = nodesXML.get(i);
            XMLNode node = new XMLNode(nodeXML);
            int nodeType = node.getNodetype();
            if (nodeType == NodeTypeEnum.Node_Virtual) {
                nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * With a null or empty routerId, a new router is created; otherwise an existing Router is looked
     * up by ID, and null is returned if there is none.
     */
    public INodeRouter addToRouter(String routerId) {
        // The router container is fetched with getElementAdd, the adding variant of the lookup, so
        // a new router always has a parent to go under.
        HZElement pXML = XMLParseUtil.getElementAdd(this.nodeXML, "Transitions/ToRouter");
        HZElement newXML = null;
        int nodeType = this.getNodetype();
        if (routerId == null || routerId.length() == 0) {
            // A Node_Mutual node may have only one outgoing router, counting virtual-sibling
            // routers; a second one is refused with null.
            if (nodeType == NodeTypeEnum.Node_Mutual) {
                List r = this.getAllToRouters();
                if (r.size() > 0) {
                    return null;
                }
            }

            // The counter on the map gives unique IDs. For example, LineNum "4" gives ID "Line5",
            // name "新路由5" and stored LineNum "5"; a missing counter starts at "Line1".
            int lineNum = Integer.parseInt(XMLParseUtil.getAttribute("0", this.mapXML, "LineNum"));
            routerId = "Line" + ++lineNum;
            XMLParseUtil.setAttribute(this.mapXML, "LineNum", "" + lineNum);
            newXML = XMLParseUtil.convertStringToXML(XMLTemplate.getInstance().getNewRouterXML());
            XMLParseUtil.setAttribute(newXML, "ID", routerId);
            XMLParseUtil.setAttribute(newXML, "Name", "新路由" + lineNum);
            XMLParseUtil.addElement(pXML, newXML);
        } else {
            // The lookup covers only this node's own ToRouter children, not those of virtual
            // siblings.
            newXML = XMLParseUtil.getElement(pXML, "Router", "ID", routerId);
        }

        if (newXML == null) {
            return null;
        } else {
            XMLToRouter router = new XMLToRouter(newXML);
            // The router gets the map and this node's ID as its source, as getToRouter also does.
            router.setMapXML(this.mapXML);
            router.setFromID(this.getNodeid());
            return router;
        }
    }

    /**
     * Removes the map <line> with the same ID first, then the Router itself; a router that is not
     * there counts as deleted and returns true.
     */
    public boolean deleteToRouter(String routerId) {
        HZElement nXML = XMLParseUtil.getElement(this.mapXML, "line", "ID", routerId);
        if (nXML != null) {
            XMLParseUtil.removeNode(this.mapXML, nXML);
        }

        HZElement pXML = XMLParseUtil.getElement(this.nodeXML, "Transitions/ToRouter/Router", "ID", routerId);
        if (pXML == null) {
            return true;
        } else {
            return XMLParseUtil.remove(pXML);
        }
    }
}
