/*
 * Reads and writes the fields of one JSON object through the JSONDefinitionBase helpers to
 * implement INodeAuthUser. Most values are plain strings at top level. The form field, flow
 * variable, custom class and rule settings sit in nested objects under "formField", "flowVar",
 * "customer" and "rule". The "relation" array is exposed as JSONRelation wrappers. getUserFromOrg
 * joins the person, dept, group, role and position strings into one prefixed list where each entry
 * ends with a semicolon.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;

import java.util.ArrayList;
import java.util.List;

public class JSONUser extends JSONDefinitionBase implements INodeAuthUser {

	public JSONUser(JSONObject json) {
		super(json);
	}

	public JSONUser(Object json) {
		super(json);
	}
	
	@Override
	public String getAuthName() {
		return getString("authId");
	}

	public void setAuthName(String name) {
		put("authId", name);
	}

	@Override
	public String getAuthCnName() {
		return getString("authName");
	}

	public void setAuthCnName(String name) {
		put("authName", name);
	}

	@Override
	public String getSendMsgFlag() {
		return getString("msgFlag");
	}

	public void setSendMsgFlag(String msgFlag) {
		put("msgFlag", msgFlag);
	}

	@Override
	public String getFreeSelectArea() {
		return getString("select");
	}

	@Override
	public String getControlAttribute() {
		return getString("control");
	}

	public void setControlAttribute(String control) {
		put("control", control);
	}

	@Override
	public String getNodeForPassNodeUser() {
		return getString("passNode");
	}

	public void setNodeForPassNodeUser(String node) {
		put("passNode", node);
	}

	@Override
	public String getPerson() {
		return getString("person");
	}

	public void setPerson(String person) {
		put("person", person);
	}

	@Override
	public String getGroup() {
		return getString("group");
	}

	public void setGroup(String group) {
		put("group", group);
	}

	@Override
	public String getDept() {
		return getString("dept");
	}

	public void setDept(String dept) {
		put("dept", dept);
	}

	@Override
	public String getPosition() {
		return getString("position");
	}

	public void setPosition(String position) {
		put("position", position);
	}

	@Override
	public String getRole() {
		return getString("role");
	}

	public void setRole(String role) {
		put("role", role);
	}

	@Override
	public String getFormField() {
		// The form field's name and union share the nested object under "formField", so both
		// setters fill that one object.
		return getString(getJSONObjAdd("formField"), "name");
	}

	public void setFormField(String field) {
		getJSONObjAdd("formField").put("name", field);
	}

	@Override
	public String getFormFieldUnion() {
		return getString(getJSONObjAdd("formField"), "union");
	}

	public void setFormFieldUnion(String union) {
		getJSONObjAdd("formField").put("union", union);
	}

	@Override
	public String getFlowVar() {
		return getString(getJSONObjAdd("flowVar"), "name");
	}

	public void setFlowVar(String var) {
		getJSONObjAdd("flowVar").put("name", var);
	}

	@Override
	public String getFlowVardUnion() {
		return getString(getJSONObjAdd("flowVar"), "union");
	}

	public void setFlowVarUnion(String union) {
		getJSONObjAdd("flowVar").put("union", union);
	}

	@Override
	public String getCustome() {
		return getString(getJSONObjAdd("customer"), "memo");
	}

	public void setCustome(String memo) {
		getJSONObjAdd("customer").put("memo", memo);
	}

	@Override
	public String getCustome_ClassName() {
		return getString(getJSONObjAdd("customer"), "className");
	}

	public void setCustome_ClassName(String className) {
		getJSONObjAdd("customer").put("className", className);
	}

	@Override
	public boolean getCustome_Active() {
		// True only when "check" is exactly 1. The setter stores any int, so setCustome_Active(2)
		// reads back as false.
		return getJSONObjAdd("customer").getIntValue("check") == 1;
	}

	public void setCustome_Active(int active) {
		getJSONObjAdd("customer").put("check", active);
	}

	@Override
	public String getRuleScript() {
		// Reads only the "script" key of the nested "rule" object that setRuleScript hands to
		// setRuleToObj.
		return getString(getJSONObjAdd("rule"), "script");
	}

	public void setRuleScript(String id, String script, String text) {
		setRuleToObj(getJSONObjAdd("rule"), id, script, text);
	}

	@Override
	public List<IUserRelation> getAllRelations() {
		// A new list is built on every call. A missing "relation" array gives an empty list, never
		// null.
		List<IUserRelation> relations = new ArrayList<IUserRelation>();
		JSONArray relationArr = this.getJSONArray("relation");
		if(relationArr == null){
			return relations;
		}
		int n = relationArr.size();
		for (int i = 0; i < n; i++) {
			JSONObject relation = relationArr.getJSONObject(i);
			relations.add(new JSONRelation(relation));
		}
		return relations;
	}
	
	public void setAllRelations(List<JSONRelation> relations) {
		// Null or empty input returns early and leaves any stored relations as they are.
		if (relations == null || relations.isEmpty()) {
			return;
		}
		// New entries are added after any existing ones, so calling this twice with the same list
		// stores each relation twice.
		JSONArray relationArr = getJSONArrAdd("relation");
		for (JSONRelation relation : relations) {
			relationArr.add(relation.getJson());
		}

	}

	/**
	 * Appends each separated value of tmpUser to sb, adding the fix prefix when it is missing.
	 * With isGather true, each entry gets a leading "/".
	 */
	private void addFix(StringBuilder sb, String fix, String tmpUser,
			boolean isGather) {
		// An empty source string adds nothing to sb.
		if (tmpUser.length() == 0) {
			return;
		}
		// Both '|' and ';' act as separators. For example, "a|G_b" with fix "G_" and isGather true
		// gives "/G_a;/G_b;".
		tmpUser = tmpUser.replaceAll("\\|", ";");
		String[] users = tmpUser.split(";");
		for (String u : users) {
			if (isGather) {
				sb.append("/");
			}
			// A value that already starts with the prefix is kept as it is, so the prefix is never
			// doubled.
			if (!u.startsWith(fix)) {
				sb.append(fix);
			}
			sb.append(u).append(";");
		}
	}
	
	@Override
	public String getUserFromOrg() {
		// Example: person "a", dept "x" and group "g1|g2" give "U_a;/D_x;/G_g1;/G_g2;". Person
		// entries are the only ones without a leading "/".
		StringBuilder sb = new StringBuilder(2000);
		String tmpUser = getPerson();
		addFix(sb, "U_", tmpUser, false);

		tmpUser = getDept();
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			String[] depts = tmpUser.split(";");
			for (String u : depts) {
				sb.append("/");
				// A dept keeps its own prefix when its first underscore is at index 1 or 2. "D_12"
				// stays "/D_12;", while "abc" (no underscore, index -1) becomes "/D_abc;".
				int pos = u.indexOf("_");
				if (pos != 1 && pos != 2) {
					sb.append("D").append("_");
				}
				sb.append(u).append(";");
			}
		}
		tmpUser = getGroup();
		addFix(sb, "G_", tmpUser, true);
		tmpUser = getRole();
		addFix(sb, "R_", tmpUser, true);
		tmpUser = getPosition();
		addFix(sb, "P_", tmpUser, true);

		// Every entry, including the last, ends with ";".
		return sb.toString();
	}

}
