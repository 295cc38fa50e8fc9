/*
 * Exposes a flow's declared properties through a JSONFlowDeclaration that wraps the nested
 * "flowInfo" object of this definition's JSON. getFlowDeclaration builds that wrapper on first use
 * and caches it in flowInfo. Every other public method forwards one call to the cached wrapper.
 * Those forwarding methods read the field directly, so getFlowDeclaration must have run on the
 * instance first, or they throw NullPointerException. The constructors are protected, so instances
 * come from subclasses or code in the same package.
 */
package com.evtetec.wf.definition.json.flow;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;
import com.evtetec.wf.definition.json.JSONFlowDeclaration;
import com.evtetec.wf.definition.json.JSONFlowForm;
import com.evtetec.wf.definition.json.JSONFlowVar;
import com.evtetec.wf.definition.json.JSONUser;
import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;

import java.util.List;

public class JsonFlowInfoDeclaration extends JSONDefinitionBase {
	/**
	 * Null until getFlowDeclaration runs; every forwarding method below dereferences it.
	 */
	private JSONFlowDeclaration flowInfo;

	/**
	 * Only hands the JSON to JSONDefinitionBase; flowInfo is not built here.
	 */
	protected JsonFlowInfoDeclaration(JSONObject json) {
		super(json);
	}

	protected JsonFlowInfoDeclaration(Object json) {
		super(json);
	}

	/**
	 * Builds the wrapper on the first call and returns the same instance afterwards. Edits through
	 * the returned object and through this class therefore act on one wrapper.
	 */
	protected JSONFlowDeclaration getFlowDeclaration() {
		if (flowInfo == null) {
			flowInfo = new JSONFlowDeclaration(getJSONObjAdd("flowInfo"));
		}
		return flowInfo;
	}

	public String getId() {
		// Goes through the field, not getFlowDeclaration, as do all the forwarding methods.
		return flowInfo.getId();
	}

	public void setId(String id) {
		flowInfo.setId(id);
	}

	public int[] getLimitSet() {
		// The int array is passed through exactly as the declaration returns it.
		return flowInfo.getLimitSet();
	}

	public void setLimitSet(int[] limit) {
		flowInfo.setLimitSet(limit);
	}

	public void setUserReader(JSONUser reader) {
		// Readers are set as a JSONUser but read back in parts: getReader, getReaderMsg and
		// getReaderRuleScript.
		flowInfo.setUserReader(reader);
	}

	public List<String> getReader() {
		return flowInfo.getReader();
	}

	public String getReaderMsg() {
		return flowInfo.getReaderMsg();
	}

	public String getReaderRuleScript() {
		return flowInfo.getReaderRuleScript();
	}

	public List<IFlowVar> getAllVar() {
		// Variables are read as IFlowVar but set as JSONFlowVar; forms follow the same pattern
		// with IFlowForm and JSONFlowForm.
		return flowInfo.getAllVar();
	}

	public void setAllVar(List<JSONFlowVar> vars) {
		flowInfo.setAllVar(vars);
	}

	public List<IFlowForm> getAllFlowForms() {
		return flowInfo.getAllFlowForms();
	}

	public void setAllFlowForms(List<JSONFlowForm> forms) {
		flowInfo.setAllFlowForms(forms);
	}

	public JSONFlowForm getFlowForm(String formid) {
		// Looks up a single form by its id in the declaration and returns it as a JSONFlowForm.
		return flowInfo.getFlowForm(formid);
	}

	public String getFlowid() {
		return flowInfo.getFlowid();
	}

	public void setFlowid(String flowid) {
		flowInfo.setFlowid(flowid);
	}

	public String getFlowname() {
		return flowInfo.getFlowname();
	}

	public void setFlowname(String flowname) {
		flowInfo.setFlowname(flowname);
	}

	public int getVersion() {
		// Version and active are ints here, matching the declaration's own accessors.
		return flowInfo.getVersion();
	}

	public void setVersion(int version) {
		flowInfo.setVersion(version);
	}

	public int getActive() {
		return flowInfo.getActive();
	}

	public void setActive(int active) {
		flowInfo.setActive(active);
	}

	public String getCreator() {
		return flowInfo.getCreator();
	}

	public void setCreator(String creator) {
		flowInfo.setCreator(creator);
	}

	public String getCreated() {
		return flowInfo.getCreated();
	}

	public void setCreated(String created) {
		flowInfo.setCreated(created);
	}

	public String getUpdate() {
		return flowInfo.getUpdate();
	}

	public void setUpdate(String update) {
		flowInfo.setUpdate(update);
	}

	public String getModifier() {
		return flowInfo.getModifier();
	}

	public void setModifier(String modified) {
		flowInfo.setModifier(modified);
	}

	public String getFlowType() {
		return flowInfo.getFlowType();
	}

	public void setFlowType(String flowType) {
		flowInfo.setFlowType(flowType);
	}

	public String getFlowTypeName() {
		return flowInfo.getFlowTypeName();
	}

	public void setFlowTypeName(String typeName) {
		flowInfo.setFlowTypeName(typeName);
	}

	public String getMemo() {
		return flowInfo.getMemo();
	}

	public void setMemo(String memo) {
		flowInfo.setMemo(memo);
	}

	public String getParticipantIds() {
		// The plural getParticipantIds and getParticipantNames forward to the singular
		// getParticipantId and getParticipantName of the declaration.
		return flowInfo.getParticipantId();
	}

	public void setParticipantIds(String participantId) {
		flowInfo.setParticipantId(participantId);
	}

	public String getParticipantNames() {
		return flowInfo.getParticipantName();
	}

	public void setParticipantNames(String participantName) {
		flowInfo.setParticipantName(participantName);
	}

	public String getParticipantAuth() {
		return flowInfo.getParticipantAuth();
	}

	public void setParticipantAuth(String participantAuth) {
		flowInfo.setParticipantAuth(participantAuth);
	}

	public String getOpenTodoFlag() {
		return flowInfo.getOpenTodoFlag();
	}

	public void setOpenTodoFlag(String openTodoFlag) {
		flowInfo.setOpenTodoFlag(openTodoFlag);
	}

	public String getSaveLocal() {
		return flowInfo.getSaveLocal();
	}

	public void setSaveLocal(String saveLocal) {
		flowInfo.setSaveLocal(saveLocal);
	}

	public String getReleaseStatus() {
		return flowInfo.getReleaseStatus();
	}

	public void setReleaseStatus(String releaseStatus) {
		flowInfo.setReleaseStatus(releaseStatus);
	}

	public String getStartRuleClassName() {
		// Rule and log class names are forwarded as strings; nothing here resolves them.
		return flowInfo.getStartRuleClassName();
	}

	public void setStartRuleClassName(String startRuleClassName) {
		flowInfo.setStartRuleClassName(startRuleClassName);
	}

	public String getCheckRoleClassName() {
		return flowInfo.getCheckRoleClassName();
	}

	public void setCheckRoleClassName(String checkRoleClassName) {
		flowInfo.setCheckRoleClassName(checkRoleClassName);
	}

	public String getRelationRuleClassName() {
		return flowInfo.getRelationRuleClassName();
	}

	public void setRelationRuleClassName(String relationRuleClassName) {
		flowInfo.setRelationRuleClassName(relationRuleClassName);
	}

	public String getTrackLogClassName() {
		return flowInfo.getTrackLogClassName();
	}

	public void setTrackLogClassName(String trackLogClassName) {
		flowInfo.setTrackLogClassName(trackLogClassName);
	}

	public boolean isUpdateToDB() {
		// The boolean getters and their int-taking setters pass straight through, so any
		// int-to-flag conversion happens in the declaration.
		return flowInfo.isUpdateToDB();
	}

	public void setUpdateToDB(int updateToDB) {
		flowInfo.setUpdateToDB(updateToDB);
	}

	public boolean isManagerStartup() {
		return flowInfo.isManagerStartup();
	}

	public void setManagerStartup(int mgrStartup) {
		flowInfo.setManagerStartup(mgrStartup);
	}

}
