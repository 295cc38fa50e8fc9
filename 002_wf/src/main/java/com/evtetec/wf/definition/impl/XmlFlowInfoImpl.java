/*
 * Answers questions about a whole flow definition from its wrapped root element. Flow-wide
 * settings live under TypeDeclarations (ids, names, limits, forms, variables, participants, rule
 * class names), nodes under WorkflowProcesses, and the diagram under MapXML, whose line elements
 * give each node's predecessors. List getters wrap each matched element in a fresh object
 * (XmlFlowFormImpl, XmlFlowVarImpl, XMLNode). Lookups by ID return null when nothing matches,
 * apart from the FlowTrack form. Some calls write to the element: setLimitSet, getFlowForm for
 * FlowTrack, and getMapXML, which stamps the flow id onto the map.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.api.XMLFlowForm;
import com.evtetec.wf.definition.api.XMLNode;
import com.evtetec.wf.definition.api.XMLToRouter;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlFlowInfoImpl extends XmlBaseImpl implements IFlowInfo {

    public XmlFlowInfoImpl() {

    }
    public XmlFlowInfoImpl(HZElement _XML) {

        super(_XML);

    }

    public boolean isXml() {
        return true;
    }

    public String getFlowid() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/FlowID");
    }

    public String getFlowname() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/FlowName");
    }

    /**
     * The trimmed Version text must be a plain integer such as "3"; empty or non-numeric text
     * makes parseInt throw NumberFormatException.
     */
    public int getVersion() {
        return Integer.parseInt(XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/Version"));
    }

    public String getFlowType() {
        return XMLParseUtil.getAttribute(getXML(), "TypeDeclarations/Type", "ID");
    }


    public String getFlowTypeName() {
        return XMLParseUtil.getText(getXML(), "TypeDeclarations/Type");
    }

    public String getMemo() {
        return XMLParseUtil.getText(getXML(), "TypeDeclarations/Memo");
    }

    public String getActivitySet() {
        return XMLParseUtil.getAttribute(getXML(), "TypeDeclarations/ActivitySet", "Flag");
    }

    /**
     * Returns {DayType, Days} from the LimitSet element. The leading "1" and "0" go to the
     * getAttribute overload that takes a value first, and whatever it returns must parse as an
     * int.
     */
    public int[] getLimitSet() {
        HZElement limitXML = XMLParseUtil.getElement(getXML(), "TypeDeclarations/LimitSet");
        int ls[] = new int[2];
        ls[0] = Integer.parseInt(XMLParseUtil.getAttribute("1", limitXML, "DayType"));
        ls[1] = Integer.parseInt(XMLParseUtil.getAttribute("0", limitXML, "Days"));
        return ls;
    }

    /**
     * Expects at least two entries, {type, days}. A negative entry leaves that attribute
     * unchanged, so {-1, 5} writes only Days="5" and {2, -1} writes only DayType="2".
     */
    public void setLimitSet(int[] limit) {
        int type = limit[0];
        int days = limit[1];

        HZElement limitXML = XMLParseUtil.getElement(getXML(), "TypeDeclarations/LimitSet");
        if (days > -1) {
            XMLParseUtil.setAttribute(limitXML, "Days", "" + days);
        }
        if (type > -1) {
            XMLParseUtil.setAttribute(limitXML, "DayType", "" + type);
        }
    }

    public String getFormsXML() {
        HZElement formXML = XMLParseUtil.getElement(getXML(), "TypeDeclarations/Forms");
        return formXML.asXML();
    }

    /**
     * Each element from the Forms list becomes an XmlFlowFormImpl, in list order.
     */
    public List<IFlowForm> getAllFlowForms() {
        List<HZElement> formXMLs = XMLParseUtil.getElementList(getXML(), "TypeDeclarations/Forms");
        List<IFlowForm> result = new ArrayList<IFlowForm>();
        int n = formXMLs.size();
        for (int i = 0; i < n; i++) {
            HZElement formXML = formXMLs.get(i);
            result.add(new XmlFlowFormImpl(formXML));
        }
        return result;
    }

    /**
     * Resolves the Forms element before checking formid, then returns null for a null or empty id.
     * A missing FlowTrack form is created on the fly: a new Form element gets ID "FlowTrack" and a
     * fixed Name and is appended to Forms, so a later call can match it instead of building
     * another. Any other unknown id gives null. Matches are wrapped in XMLFlowForm, not in the
     * XmlFlowFormImpl that getAllFlowForms uses.
     */
    public IFlowForm getFlowForm(String formid) {
        HZElement formXML = XMLParseUtil.getElement(getXML(), "TypeDeclarations/Forms");
        if (formid == null || formid.length() == 0) {
            return null;
        }

        HZElement newXML = XMLParseUtil.getElement(formXML, "Form", "ID", formid);
        if (newXML == null) {
            if (formid.equals("FlowTrack")) {
                newXML = XMLParseUtil.convertStringToXML("<Form/>");
                XMLParseUtil.setAttribute(newXML, "ID", formid);
                if (formid.equals("FlowTrack"))
                    XMLParseUtil.setAttribute(newXML, "Name", "流程跟踪");
                XMLParseUtil.addElement(formXML, newXML);
            } else
                return null;
        }
        return new XMLFlowForm(newXML);
    }

    /**
     * The result is never null: no Vars elements, or a null lookup, gives an empty list, and
     * otherwise there is one XmlFlowVarImpl per element in list order.
     */
    public List<IFlowVar> getAllVar() {
        List<HZElement> vars = XMLParseUtil.getElementList(getXML(), "TypeDeclarations/Vars");
        List<IFlowVar> result = new ArrayList<IFlowVar>();
        if (vars != null && !vars.isEmpty()) {
            for (int i = 0, n = vars.size(); i < n; i++) {
                HZElement var = vars.get(i);
                IFlowVar flowVar = new XmlFlowVarImpl(var);
                result.add(flowVar);
            }
            return result;
        }
        return result;
    }

    /**
     * Reads the same ParticipantId text as getParticipantIds.
     */
    public String getParticipantTypes() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/ParticipantId");
    }


    public String getParticipantNames() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/ParticipantName");
    }

    public String getParticipantAuth() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/ParticipantAuth");
    }


    public String getStartRuleClassName() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/StartRuleClassName");
    }


    public String getCheckRoleClassName() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/CheckRoleClassName");
    }


    public String getRelationRuleClassName() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/RelationClassName");
    }


    public String getTrackLogClassName() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/TrackLogClassName");
    }


    public String getOpenTodoFlag() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/openTodoFlag");
    }


    public String getSaveLocal() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/SaveLocal");
    }

    public String getReleaseStatus() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/ReleaseStatus");
    }


    /**
     * Returns an empty list when there is no Reader element; otherwise exactly five trimmed texts
     * at fixed positions: 0 Person, 1 Dept, 2 Group, 3 Role, 4 Position. Each entry's meaning
     * rests on its index, so reordering the adds changes what callers receive.
     */
    public List<String> getReader() {
        List<String> result = new ArrayList<String>(5);
        HZElement readerXML = XMLParseUtil.getElement(getXML(), "TypeDeclarations/Participants/Reader");
        if (readerXML == null) {
            return result;
        }
        String person = XMLParseUtil.getTextTrim(readerXML, "Person");
        String dept = XMLParseUtil.getTextTrim(readerXML, "Dept");
        String group = XMLParseUtil.getTextTrim(readerXML, "Group");
        String role = XMLParseUtil.getTextTrim(readerXML, "Role");
        String position = XMLParseUtil.getTextTrim(readerXML, "Position");

        result.add(person);
        result.add(dept);
        result.add(group);
        result.add(role);
        result.add(position);
        return result;
    }

    public String getReaderRuleScript() {
        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/Participants/Reader/Rule");
    }

    public String getReaderMsg() {
        return XMLParseUtil.getText(getXML(), "TypeDeclarations/Participants/Reader/MsgFlag");
    }

    /**
     * Skips any node whose type equals NodeTypeEnum.Node_Virtual, and getAllNodesAndVirtual is the
     * same walk without that filter. Each element is wrapped as an XMLNode first because the type
     * is read through the wrapper.
     */
    public List<IFlowNode> getAllNodes() {
        List<HZElement> nodesXML = XMLParseUtil.getElementList(getXML(), "WorkflowProcesses");
        List<IFlowNode> nodes = new ArrayList<IFlowNode>();
        int n = nodesXML.size();
        for (int i = 0; i < n; i++) {
            HZElement nodeXML = nodesXML.get(i);
            IFlowNode node = new XMLNode(nodeXML);
            int nodeType = node.getNodetype();
            if (nodeType != NodeTypeEnum.Node_Virtual) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    public List<IFlowNode> getAllNodesAndVirtual() {
        List<HZElement> nodesXML = XMLParseUtil.getElementList(getXML(), "WorkflowProcesses");
        List<IFlowNode> nodes = new ArrayList<IFlowNode>();
        int n = nodesXML.size();
        for (int i = 0; i < n; i++) {
            HZElement nodeXML = nodesXML.get(i);
            IFlowNode node = new XMLNode(nodeXML);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Matches a WorkflowProcess element by its ID attribute; getStartNode relies on this with the
     * id "Start".
     */
    public IFlowNode getNodeById(String nodeid) {
        HZElement nodeXML = XMLParseUtil.getElement(getXML(), "WorkflowProcesses/WorkflowProcess", "ID", nodeid);
        if (nodeXML == null) {
            return null;
        }
        return new XMLNode(nodeXML);
    }

    public IFlowNode getCopyNode(Object tNode, String name) {
        return null;
    }

    /**
     * The path spans all WorkflowProcess elements, so the router id is matched across the whole
     * flow rather than within one node.
     */
    public INodeRouter getRouterById(String routerid) {
        HZElement routerXML = XMLParseUtil.getElement(getXML(), "WorkflowProcesses/WorkflowProcess/Transitions/ToRouter/Router", "ID", routerid);
        if (routerXML == null) {
            return null;
        }
        return new XMLToRouter(routerXML);
    }

    public IFlowNode getStartNode() {
        return this.getNodeById("Start");
    }

    public void deleteNodeById(String nodeid) {

    }

    public String getMapStr() {

        return null;
    }

    /**
     * Writes the current flow id onto the MapXML element as a flowid attribute before serializing,
     * so this read changes the stored map. A missing map gives an empty string, not null.
     */
    public String getMapXML() {
        HZElement mapXML = XMLParseUtil.getElement(getXML(), "MapXML");
        if (mapXML == null) {
            return "";
        }
        XMLParseUtil.setAttribute(mapXML, "flowid", this.getFlowid());
        return mapXML.asXML();
    }

    public HZElement getMapElement() {
        return XMLParseUtil.getElement(getXML(), "MapXML");
    }

    /**
     * Collects the fromID of each MapXML line whose toID equals nodeid, giving the node's direct
     * predecessors. For example, lines A to B and C to B give [A, C] for B, and no matching line
     * gives an empty list.
     */
    public List<String> getFromNodes(String nodeid) {
        List<String> fromNodes = new ArrayList<String>();
        HZElement mapXML = XMLParseUtil.getElement(getXML(), "MapXML");
        List<HZElement> nXMLs = XMLParseUtil.getElements(mapXML, "line", "toID", nodeid);
        int n = nXMLs.size();
        for (int i = 0; i < n; i++) {
            HZElement nXML = nXMLs.get(i);
            String fromNode = XMLParseUtil.getAttribute(nXML, "fromID");
            fromNodes.add(fromNode);
        }
        return fromNodes;
    }

    /**
     * Reads the lowercase id attribute of the root, which is distinct from the FlowID text that
     * getFlowid returns.
     */
    public String getId() {

        return XMLParseUtil.getAttribute(getXML(), "id");

    }

    /**
     * True only when the trimmed IsUpdateToDB text is "1"; calling equals on the constant also
     * makes a null text give false.
     */
    public boolean isUpdateToDB() {

        String isToDB = XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/IsUpdateToDB");

        return ("1".equals(isToDB));

    }

    public boolean isManagerStartup() {

        return false;

    }

    public String getParticipantIds() {

        return XMLParseUtil.getTextTrim(getXML(), "TypeDeclarations/ParticipantId");

    }

    /**
     * ActiveFlag is a root attribute and must parse as an integer, else parseInt throws
     * NumberFormatException.
     */
    public int getActive() {
        return Integer.parseInt(XMLParseUtil.getAttribute(getXML(), "ActiveFlag"));
    }
    public String getCreator() {
        return null;
    }
    public String getCreated() {
        return null;
    }
    public String getUpdate() {
        return null;
    }
    public String getModifier() {
        return null;
    }

}
