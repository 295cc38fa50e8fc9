/*
 * Holds a node's control settings in a JSON object with two sub-objects. The "buttons" sub-object
 * carries backNodes, rejectNodes and an "actions" map of buttons by id. The "forms" sub-object
 * carries dfId and a "form" map of form definitions by form id. The private accessors create and
 * insert a missing sub-object, so even a read adds empty "buttons" or "forms" entries. Button and
 * form wrappers are built around the JSON values from these maps, and the setters replace a whole
 * map at once.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.pub.node.control.INodeButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JSONControl extends JSONDefinitionBase implements INodeControl  {
	public JSONControl(JSONObject json) {
		super(json);
	}
	public JSONControl(Object json) {
		super(json);
	}

	/** 节点权限ID */
	public String getAuthId() {
		return getString("id");
	}
	public void setAuthId(String id) {
		put("id", id);
	}
	
	private JSONObject getButtonJson() {
		return getJSONObjAdd("buttons");
	}
	/** 能够收回 */
	public String getAllowGetBackNode() {		
		return getString(getButtonJson(), "backNodes");
	}
	public void setAllowGetBackNode(String backNodes) {
		getButtonJson().put("backNodes", backNodes);
	}

	/** 能够退回 */
	public String getAllowRejectNode() {
		return getString(getButtonJson(), "rejectNodes");
	}
	public void setAllowRejectNode(String rejectNodes) {
		getButtonJson().put("rejectNodes", rejectNodes);
	} 

	/** 按钮的定义集合	*/
	public List<INodeButton> getButton() {
		List<INodeButton> buttons = new ArrayList<INodeButton>();
		JSONObject btnJson = getButtonJson().getJSONObject("actions");
		if(btnJson!=null){
			// Buttons come out in the map's iteration order; no sort is applied.
			for (Object btn: btnJson.values()) {
				buttons.add(new JSONButton(btn));
			}
		}
		return buttons;
	}
	public void setButton(List<JSONButton> buttons) {
		JSONObject btnJson = new JSONObject();
		// The actions map is always replaced, and a null or empty list leaves it empty. When
		// buttons share an id, the last one is kept.
		if (buttons!=null && !buttons.isEmpty()) {
			for (JSONButton btn: buttons) {
				btnJson.put(btn.getButtonId(), btn.getJson());
			}
		}
		getButtonJson().put("actions", btnJson);
	}
	
	private JSONObject getFormJson() {
		return getJSONObjAdd("forms");
	}
	/** 打开时缺省显示的表单ID	 */
	public String getDefaultShowFormID() {
		return getString(getFormJson(), "dfId");
	}
	public void setDefaultShowFormID(String formid) {
		getFormJson().put("dfId", formid);
	}
	
	/** 获取节点所有的表单定义  */
	public List<INodeForm> getAllNodeForms() {
		List<INodeForm> forms = new ArrayList<INodeForm>();
		JSONObject formJson = getFormJson().getJSONObject("form");
		if (formJson != null) {
			for (Object form: formJson.values()) {
				JSONNodeForm nodeForm = new JSONNodeForm(form);
				forms.add(nodeForm);
			}
			Collections.sort(forms, new Comparator<INodeForm>() {
				@Override
				public int compare(INodeForm o1, INodeForm o2) {
					JSONNodeForm form1 = (JSONNodeForm) o1;
					JSONNodeForm form2 = (JSONNodeForm) o2;
					// Sorts ascending by sort value, so a form with sort 1 comes before one
					// created by getNodeForm with sort 99.
					return form1.getSort()-form2.getSort();
				}
			});
		}
		return forms;
	}
	public void setAllNodeForm(List<JSONNodeForm> forms) {
		// A null or empty list returns early and keeps the existing form map, unlike setButton.
		if (forms==null || forms.isEmpty()) return;
		JSONObject formJson = new JSONObject();
		for (JSONNodeForm form: forms) {
			formJson.put(form.getFormid(), form.getJson());
		}
		getFormJson().put("form", formJson);
	}
	
	/** 获取主节点的表单定义 */
	public JSONNodeForm getNodeForm(String formid) {
		JSONObject formJson = getJSONObjAdd(getFormJson(), "form");
		JSONObject form = formJson.getJSONObject(formid);
		JSONNodeForm nodeForm;
		// An unknown formid is added to the form map as an empty object with sort 99, so a lookup
		// also creates the entry.
		if (form == null) {
			form = getJSONObjAdd(formJson, formid);
			nodeForm = new JSONNodeForm(form);
			nodeForm.setSort(99);
		} else {
			nodeForm = new JSONNodeForm(form);
		}
		return nodeForm;
	}

	/** 删除主节点的表单定义	 */
	public boolean delNodeForm(String formid) {
		JSONObject formJson = getJSONObjAdd(getFormJson(), "form");
		// Returns true whether or not the form existed.
		if (formJson.containsKey(formid)) {
			formJson.remove(formid);
		}
		return true;
	}
}
