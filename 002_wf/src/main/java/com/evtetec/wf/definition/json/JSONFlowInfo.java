/*
 * Presents one whole flow definition JSON through the IFlowInfo interface by splitting it into
 * three sub-objects. "mapData" is the layout, wrapped as a JSONMap. "process" holds node
 * definitions keyed by node id, and "flowInfo" holds the declaration, wrapped as a
 * JSONFlowDeclaration. Both wrappers are cached in fields and built eagerly in the constructor and
 * in chgJson, because most methods read the fields directly rather than through their lazy
 * getters. Each JSONNode handed out is linked to the process object, the map and the whole JSON,
 * so it can reach its siblings and the layout. The many declaration getters and setters simply
 * forward to flowInfo.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Objects;
import com.evtetec.wf.definition.json.map.JsonMapLine;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.tools.NodeTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class JSONFlowInfo extends JSONDefinitionBase implements IFlowInfo {
	/**
	 * Cached layout wrapper; read directly by the node methods, so it must be set before they run.
	 */
	private JSONMap jsonMap;
	/**
	 * Cached declaration wrapper that the property getters and setters forward to.
	 */
	private JSONFlowDeclaration flowInfo;

	public JSONFlowInfo(JSONObject json) {
		super(json);
		this.getJsonMap();
		this.getFlowDeclaration();
	}

	@Override
	public void chgJson(JSONObject json) {
		// Both caches are cleared and rebuilt so they wrap the new JSON's sub-objects instead of
		// the old one's.
		super.chgJson(json);
		jsonMap = null;
		flowInfo = null;
		this.getJsonMap();
		this.getFlowDeclaration();
	}

	public JSONMap getJsonMap() {
		if (jsonMap == null) {
			jsonMap = new JSONMap(this.getJSONObjAdd("mapData"));
		}
		return jsonMap;
	}

	private JSONObject getProcessJson() {
		return this.getJSONObjAdd("process");
	}

	/**
	 * 产生规则设置的html
	 * 
	 * @return json对象
	 */
	public JSONObject makeRuleForChgXmlToJson() {
		return this.getJSONObjAdd("RuleHtml");
	}

	@Override
	public boolean isXml() {
		return false;
	}

	/**
	 * Virtual nodes are left out here; getAllNodesAndVirtual returns them too.
	 */
	@Override
	public List<IFlowNode> getAllNodes() {
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
		JSONObject processJson = getProcessJson();
		for (Object obj : processJson.values()) {
			JSONNode node = new JSONNode(obj);
			int nodeType = node.getNodetype();
			if (nodeType != NodeTypeEnum.Node_Virtual) {
				node.setParentJson(processJson);
				node.setFlowMap(jsonMap);
				node.setAllJson(getJson());
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public List<IFlowNode> getAllNodesAndVirtual() {
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
		JSONObject processJson = getProcessJson();
		for (Object obj : processJson.values()) {
			JSONNode node = new JSONNode(obj);

			node.setParentJson(processJson);
			node.setFlowMap(jsonMap);
			node.setAllJson(getJson());
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Returns null when "process" has no entry for the id.
	 */
	@Override
	public IFlowNode getNodeById(String nodeid) {
		JSONObject processJson = getProcessJson();
		JSONObject nodeJson = processJson.getJSONObject(nodeid);
		if (nodeJson == null) {
			return null;
		}
		JSONNode node = new JSONNode(nodeJson);
		node.setAllJson(getJson());
		node.setParentJson(processJson);
		node.setFlowMap(jsonMap);
		return node;
	}

	/**
	 * The entry is obtained through getJSONObjAdd under the given id, without checking whether
	 * that id is already in use.
	 */
	public IFlowNode addNewNode(String nodeid) {
		JSONObject processJson = getProcessJson();
		JSONObject nodeJson = this.getJSONObjAdd(processJson, nodeid);
		JSONNode node = new JSONNode(nodeJson);
		node.setAllJson(getJson());
		node.setParentJson(processJson);
		node.setFlowMap(jsonMap);
		return node;
	}

	@Override
	public IFlowNode getCopyNode(Object node, String name) {
		// Only JSONNode instances are accepted; any other type fails this cast.
		JSONNode tNode = (JSONNode) node;
		int type = tNode.getNodetype();
		int maxNum = jsonMap.getNodeNum();
		jsonMap.setNodeNum(++maxNum);
		String id = NodeTypeEnum.getNodePreFix(type) + maxNum;
		JSONObject jsonObject = JSON.parseObject(tNode.getJson().toJSONString());
		JSONNode newNode = new JSONNode(jsonObject);
		newNode.setNodeid(id);
		newNode.setNodetype(type);
		newNode.setNodename(name);
		newNode.clearRouter();
		newNode.setFlowMap(jsonMap);
		newNode.setParentJson(getProcessJson());
		newNode.setAllJson(getJson());
		getProcessJson().put(id, jsonObject);
		return newNode;
	}

	@Override
	public void deleteNodeById(String nodeid) {
		// The node is removed from the layout first and then from "process"; map lines that touch
		// it are not removed here.
		jsonMap.deleteNodeByid(nodeid);
		JSONObject nodeJson = getProcessJson();
		nodeJson.remove(nodeid);
	}

	@Override
	public INodeRouter getRouterById(String routerid) {
		JsonMapLine line = jsonMap.getLineById(routerid);
		JSONNode tmpNode = (JSONNode) this.getNodeById(line.getFrom());
		return tmpNode.getToRouter(routerid);
	}

	@Override
	public IFlowNode getStartNode() {
		return this.getNodeById("Start");
	}

	@Override
	public String getMapStr() {
		return jsonMap.getJson().toJSONString();
	}

	@Override
	public String getDataString() {
		return this.toJSONString();
	}

	/**
	 * Scans every map line whose "to" matches and collects its "from" id, so two lines from one
	 * node list that node twice.
	 */
	@Override
	public List<String> getFromNodes(String nodeid) {
		List<String> fromNodes = new ArrayList<String>();
		List<JsonMapLine> lines = jsonMap.getAllLines();
		for (JsonMapLine line : lines) {
			if (line.getTo().equals(nodeid)) {
				fromNodes.add(line.getFrom());
			}
		}
		return fromNodes;
	}

	@Override
	public String getFormsXML() {
		return "";
	}

	protected JSONFlowDeclaration getFlowDeclaration() {
		if (flowInfo == null) {
			flowInfo = new JSONFlowDeclaration(this.getJSONObjAdd("flowInfo"));
		}
		return flowInfo;
	}

	/**
	 * Identity comes from the declaration's id, which equals and hashCode below both use.
	 */
	@Override
	public String getId() {
		return flowInfo.getId();
	}

	public void setId(String id) {
		this.flowInfo.setId(id);
	}

	@Override
	public int[] getLimitSet() {
		return flowInfo.getLimitSet();
	}

	@Override
	public void setLimitSet(int[] limit) {
		flowInfo.setLimitSet(limit);
	}

	public void setUserReader(JSONUser reader) {
		this.flowInfo.setUserReader(reader);
	}
	
	@Override
	public List<String> getReader() {
		return flowInfo.getReader();
	}
	
	@Override
	public String getReaderMsg() {
		return flowInfo.getReaderMsg();
	}
	
	@Override
	public String getReaderRuleScript() {
		return flowInfo.getReaderRuleScript();
	}
	
	@Override
	public List<IFlowVar> getAllVar() {
		return flowInfo.getAllVar();
	}
	
	public void setAllVar(List<JSONFlowVar> vars) {
		flowInfo.setAllVar(vars);
	}
	
	@Override
	public List<IFlowForm> getAllFlowForms() {
		return flowInfo.getAllFlowForms();
	}
	
	

	public void setAllFlowForms(List<JSONFlowForm> forms) {
		flowInfo.setAllFlowForms(forms);
	}

	@Override
	public JSONFlowForm getFlowForm(String formid) {
		return flowInfo.getFlowForm(formid);
	}

	@Override
	public String getFlowid() {
		return flowInfo.getFlowid();
	}
	
	public void setFlowid(String flowid) {
		flowInfo.setFlowid(flowid);
	}

	@Override
	public String getFlowname() {
		return flowInfo.getFlowname();
	}
	
	public void setFlowname(String flowname) {
		flowInfo.setFlowname(flowname);
	}
	
	@Override
	public int getVersion() {
		return flowInfo.getVersion();
	}

	public void setVersion(int version) {
		flowInfo.setVersion(version);
	}
	
	@Override
	public int getActive() {
		return flowInfo.getActive();
	}
	
	public void setActive(int active) {
		flowInfo.setActive(active);
	}

	@Override
	public String getCreator() {
		return flowInfo.getCreator();
	}
	
	public void setCreator(String creator) {
		flowInfo.setCreator(creator);
	}
	
	@Override
	public String getCreated() {
		return flowInfo.getCreated();
	}
	
	public void setCreated(String created) {
		flowInfo.setCreated(created);
	}
	
	@Override
	public String getUpdate() {
		return flowInfo.getUpdate();
	}
	
	public void setUpdate(String update) {
		flowInfo.setUpdate(update);
	}

	@Override
	public String getModifier() {
		return flowInfo.getModifier();
	}
	
	public void setModifier(String modified) {
		flowInfo.setModifier(modified);
	}
	
	@Override
	public String getFlowType() {
		return flowInfo.getFlowType();
	}
	
	public void setFlowType(String flowType) {
		flowInfo.setFlowType(flowType);
	}
	
	@Override
	public String getFlowTypeName() {
		return flowInfo.getFlowTypeName();
	}
	
	public void setFlowTypeName(String typeName) {
		flowInfo.setFlowTypeName(typeName);
	}
	
	@Override
	public String getMemo() {
		return flowInfo.getMemo();
	}

	/**
	 * Returns the same value as getParticipantIds.
	 */
	@Override
	public String getParticipantTypes() {
		return getParticipantIds();
	}
	
	public void setMemo(String memo) {
		flowInfo.setMemo(memo);
	}

	
	@Override
	public String getParticipantIds() {
		return flowInfo.getParticipantId();
	}

	public void setParticipantIds(String participantId) {
		flowInfo.setParticipantId(participantId);
	}

	@Override
	public String getParticipantNames() {
		return flowInfo.getParticipantName();
	}
	
	public void setParticipantNames(String participantName) {
		flowInfo.setParticipantName(participantName);
	}

	@Override
	public String getParticipantAuth() {
		return flowInfo.getParticipantAuth();
	}
	public void setParticipantAuth(String participantAuth) {
		flowInfo.setParticipantAuth(participantAuth);
	}

	@Override
	public String getOpenTodoFlag() {
		return flowInfo.getOpenTodoFlag();
	}
	
	public void setOpenTodoFlag(String openTodoFlag) {
		flowInfo.setOpenTodoFlag(openTodoFlag);
	}
	
	@Override
	public String getSaveLocal() {
		return flowInfo.getSaveLocal();
	}
	
	public void setSaveLocal(String saveLocal) {
		flowInfo.setSaveLocal(saveLocal);
	}
	
	@Override
	public String getReleaseStatus() {
		return flowInfo.getReleaseStatus();
	}
	
	public void setReleaseStatus(String releaseStatus) {
		flowInfo.setReleaseStatus(releaseStatus);
	}
	
	@Override
	public String getStartRuleClassName() {
		return flowInfo.getStartRuleClassName();
	}
	
	public void setStartRuleClassName(String startRuleClassName) {
		flowInfo.setStartRuleClassName(startRuleClassName);
	}
	
	@Override
	public String getCheckRoleClassName() {
		return flowInfo.getCheckRoleClassName();
	}
	
	public void setCheckRoleClassName(String checkRoleClassName) {
		flowInfo.setCheckRoleClassName(checkRoleClassName);
	}

	@Override
	public String getRelationRuleClassName() {
		return flowInfo.getRelationRuleClassName();
	}
	
	public void setRelationRuleClassName(String relationRuleClassName) {
		flowInfo.setRelationRuleClassName(relationRuleClassName);
	}
	
	@Override
	public String getTrackLogClassName() {
		return flowInfo.getTrackLogClassName();
	}

	public void setTrackLogClassName(String trackLogClassName) {
		flowInfo.setTrackLogClassName(trackLogClassName);
	}

	@Override
	public boolean isUpdateToDB() {
		return flowInfo.isUpdateToDB();
	}
	
	public void setUpdateToDB(int updateToDB) {
		flowInfo.setUpdateToDB(updateToDB);
	}
	
	@Override
	public boolean isManagerStartup() {
		return flowInfo.isManagerStartup();
	}
	
	public void setManagerStartup(int mgrStartup) {
		flowInfo.setManagerStartup(mgrStartup);
	}

	/**
	 * Two instances are equal when they have the same class and their declaration ids are equal,
	 * including both ids being null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if ((null == o) || (this.getClass() != o.getClass())) {
			return false;
		}
		JSONFlowInfo jsonFlowInfo = (JSONFlowInfo) o;
		return Objects.equal(this.getId(), jsonFlowInfo.getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

}
