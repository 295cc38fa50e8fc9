/*
 * Maps a flow's header values onto keys of one JSON object through the JSONDefinitionBase
 * getString, getIntValue and put helpers. These values are ids, names, version, audit strings,
 * participant data, flags and rule class names. Each getter reads the same key its setter writes.
 * The flowType pair reads and writes a nested object under "flowType" rather than a top-level key.
 * Most values are strings; version, active and MgrStartup are stored as ints, and updateToDB is
 * stored as a boolean.
 */
package com.evtetec.wf.definition.json.flow;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;

public class JsonFlowBase extends JSONDefinitionBase {

	public JsonFlowBase(JSONObject json) {
		super(json);
	}

	public JsonFlowBase(Object json) {
		super(json);
	}

	public String getId() {
		return getString("id");
	}

	public void setId(String id) {
		put("id", id);
	}

	/**
	 * "flowId" is a separate key from "id", so the two identifiers are set independently.
	 */
	public String getFlowid() {
		return getString("flowId");
	}

	public void setFlowid(String flowid) {
		put("flowId", flowid);
	}

	public String getFlowname() {
		return getString("flowName");
	}

	public void setFlowname(String flowname) {
		put("flowName", flowname);
	}

	public int getVersion() {
		// Unlike getActive, this passes 0 as a second argument to getIntValue.
		return getIntValue("version", 0);
	}

	public void setVersion(int version) {
		put("version", version);
	}

	public int getActive() {
		return getIntValue("active");
	}

	public void setActive(int active) {
		put("active", active);
	}

	public String getCreator() {
		return getString("creator");
	}

	public void setCreator(String creator) {
		put("creator", creator);
	}

	public String getCreated() {
		return getString("created");
	}

	public void setCreated(String created) {
		put("created", created);
	}

	public String getUpdate() {
		return getString("update");
	}

	public void setUpdate(String update) {
		put("update", update);
	}

	public String getModifier() {
		return getString("modifier");
	}

	public void setModifier(String modifier) {
		put("modifier", modifier);
	}

	public String getFlowType() {
		// The id and name of the flow type sit side by side in the nested object under "flowType".
		return getString(getJSONObjAdd("flowType"), "id");
	}

	public void setFlowType(String flowType) {
		getJSONObjAdd("flowType").put("id", flowType);
	}

	public String getFlowTypeName() {
		return getString(getJSONObjAdd("flowType"), "name");
	}

	public void setFlowTypeName(String typeName) {
		getJSONObjAdd("flowType").put("name", typeName);
	}

	public String getMemo() {
		return getString("memo");
	}

	public void setMemo(String memo) {
		put("memo", memo);
	}

	/**
	 * Participant id, name and auth are three separate top-level strings.
	 */
	public String getParticipantId() {
		return getString("participantId");
	}

	public void setParticipantId(String participantId) {
		put("participantId", participantId);
	}

	public String getParticipantName() {
		return getString("participantName");
	}

	public void setParticipantName(String participantName) {
		put("participantName", participantName);
	}

	public String getParticipantAuth() {
		return getString("participantAuth");
	}

	public void setParticipantAuth(String participantAuth) {
		put("participantAuth", participantAuth);
	}

	public String getOpenTodoFlag() {
		return getString("openTodoFlag");
	}

	public void setOpenTodoFlag(String openTodoFlag) {
		put("openTodoFlag", openTodoFlag);
	}

	public String getSaveLocal() {
		return getString("saveLocal");
	}

	public void setSaveLocal(String saveLocal) {
		put("saveLocal", saveLocal);
	}

	public String getReleaseStatus() {
		return getString("releaseStatus");
	}

	public void setReleaseStatus(String releaseStatus) {
		put("releaseStatus", releaseStatus);
	}

	/**
	 * The four rule and log class names are stored as plain strings; nothing here loads the
	 * classes.
	 */
	public String getStartRuleClassName() {
		return getString("startRuleClassName");
	}

	public void setStartRuleClassName(String startRuleClassName) {
		put("startRuleClassName", startRuleClassName);
	}

	public String getCheckRoleClassName() {
		return getString("checkRoleClassName");
	}

	public void setCheckRoleClassName(String checkRoleClassName) {
		put("checkRoleClassName", checkRoleClassName);
	}

	public String getRelationRuleClassName() {
		return getString("relationRuleClassName");
	}

	public void setRelationRuleClassName(String relationRuleClassName) {
		put("relationRuleClassName", relationRuleClassName);
	}

	public String getTrackLogClassName() {
		return getString("trackLogClassName");
	}

	public void setTrackLogClassName(String trackLogClassName) {
		put("trackLogClassName", trackLogClassName);
	}

	public boolean isUpdateToDB() {
		// True only when the stored value reads as the int 1.
		return getIntValue("updateToDB") == 1;
	}

	public void setUpdateToDB(int updateToDB) {
		// Stores a boolean rather than the int: setUpdateToDB(1) puts true, and any other value
		// puts false. isUpdateToDB then reads the same key through getIntValue.
		put("updateToDB", updateToDB == 1);
	}

	public boolean isManagerStartup() {
		// The key is "MgrStartup", capitalized. The setter stores the int unchanged, and only 1
		// reads back as true.
		return getIntValue("MgrStartup") == 1;
	}

	public void setManagerStartup(int mgrStartup) {
		put("MgrStartup", mgrStartup);
	}

}
