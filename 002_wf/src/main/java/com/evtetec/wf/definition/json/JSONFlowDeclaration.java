/*
 * Reads and writes the declaration part of a flow definition JSON: a time limit under "flowlimit",
 * reader participants under "participants", variables under "vars" and forms under "forms".
 * Getters wrap the nested objects in JSONUser, JSONFlowVar and JSONFlowForm views. The list
 * setters rebuild a whole map keyed by each item's id. JSONFlowInfo keeps one instance and
 * forwards its declaration calls here.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.flow.JsonFlowBase;
import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.tools.UUIDFun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JSONFlowDeclaration extends JsonFlowBase {
	public JSONFlowDeclaration(JSONObject json) {
		super(json);
	}
	public JSONFlowDeclaration(Object json) {
		super(json);
	}

	/**
	 * Index 0 holds the limit "type" and index 1 the "days" count.
	 */
	public int[] getLimitSet() {
		int[] limit = new int[2];
		JSONObject obj = this.getJSONObjAdd("flowlimit");
		limit[0] = obj.getIntValue("type");
		limit[1] = obj.getIntValue("days");
		return limit;
	}

	/**
	 * The array needs at least two elements; only the first two are stored, in the order
	 * getLimitSet returns them.
	 */
	public void setLimitSet(int[] limit) {
		JSONObject obj = this.getJSONObjAdd("flowlimit");
		obj.put("type", limit[0]);
		obj.put("days", limit[1]);
	}

	private JSONUser getUserReader() {
		JSONObject participants = this.getJSONObjAdd("participants");
		return new JSONUser(this.getJSONObjAdd(participants, "Reader"));
	}

	/**
	 * The entry key comes from reader.getAuthName(), so getUserReader reads it back only when that
	 * name is "Reader".
	 */
	public void setUserReader(JSONUser reader) {
		this.getJSONObjAdd("participants").put(reader.getAuthName(), reader.getJson());
	}
	
	/**
	 * Always seven entries in a fixed order (person, dept, group, role, position, rule script,
	 * send-message flag), so callers read them by position.
	 */
	public List<String> getReader() {
		List<String> result = new ArrayList<String>(5);
		JSONUser reader = getUserReader();
		result.add(reader.getPerson());
		result.add(reader.getDept());
		result.add(reader.getGroup());
		result.add(reader.getRole());
		result.add(reader.getPosition());
		result.add(reader.getRuleScript());
		result.add(reader.getSendMsgFlag());
		return result;
	}
	
	public String getReaderMsg() {
		return getUserReader().getSendMsgFlag();
	}
	
	public String getReaderRuleScript() {
		return getUserReader().getRuleScript();
	}
	
	/**
	 * A missing "vars" object yields an empty list.
	 */
	public List<IFlowVar> getAllVar() {
		List<IFlowVar> vars = new ArrayList<IFlowVar>();
		JSONObject tmpVars = this.getJSONObject("vars");
		if(tmpVars != null){
			for (Object value : tmpVars.values()) {
				vars.add(new JSONFlowVar(value));
			}
		}
		return vars;
	}
	
	/**
	 * Replaces the whole "vars" object; an empty list stores an empty one, and for a repeated
	 * varId only the later variable is kept.
	 */
	public void setAllVar(List<JSONFlowVar> vars) {
		JSONObject tmpVars = new JSONObject();
		for(JSONFlowVar flowVar : vars) {
			tmpVars.put(flowVar.getVarId(), flowVar.getJson());
		}
		put("vars", tmpVars);

	}
	
	public List<IFlowForm> getAllFlowForms() {
		List<IFlowForm> forms = new ArrayList<IFlowForm>();
		JSONObject tmpForms = this.getJSONObjAdd("forms");
		for(Object value : tmpForms.values()){
			JSONFlowForm form = new JSONFlowForm((JSONObject)value);
			forms.add(form);
		}
		// Ascending by "sort", e.g. forms with sort 99 and 1 come out as 1 then 99; the casts
		// require every form to be a JSONFlowForm.
		Collections.sort(forms,new Comparator<IFlowForm>() {
			@Override
			public int compare(IFlowForm o1, IFlowForm o2) {
				JSONFlowForm form1 = (JSONFlowForm)o1;
				JSONFlowForm form2 = (JSONFlowForm)o2;
				return form1.getSort()-form2.getSort();
			}
		});
		
		return forms;
	}
	

	
	public void setAllFlowForms(List<JSONFlowForm> forms) {
		// Unlike setAllVar, a null or empty list leaves the stored forms untouched.
		if (forms == null || forms.isEmpty() ) {
			return ;
		}
		JSONObject formJson = new JSONObject();		
		for (JSONFlowForm form : forms) {
			formJson.put(form.getFormid(), form.getJson());
		}
		this.put("forms", formJson);
	}


	
	public JSONFlowForm getFlowForm(String formid) {
		JSONObject tmpForms = this.getJSONObjAdd("forms");
		// A missing id gets a fresh UUIDFun id. An unknown id creates and registers a form named
		// "表单" with sort 99, so it sorts after forms with lower values; the id "FlowTrack" is
		// named "流程跟踪" instead.
		if (formid == null || formid.length() == 0) {
			formid = UUIDFun.getUnid();
		}
		JSONObject form = tmpForms.getJSONObject(formid);
		JSONFlowForm formJson = null;
		if (form == null) {
			form = new JSONObject();
			formJson = new JSONFlowForm(form);
			formJson.setFormid(formid);
			formJson.setFlowname("表单");
			formJson.setSort(99);
			if (formid.equals("FlowTrack")) {
				formJson.setFlowname("流程跟踪");

			}
			tmpForms.put(formid, form);
		} else {
			formJson = new JSONFlowForm(form);
		}
		return formJson;
	}
}
