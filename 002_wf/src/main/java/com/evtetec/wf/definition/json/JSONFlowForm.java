package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.info.IFlowForm;

/**
 * Wraps one entry of the declaration's "forms" object. The keys are name, id, tableId, data, type,
 * isMain, group, version and sort.
 */
public class JSONFlowForm extends JSONDefinitionBase implements IFlowForm {

	public JSONFlowForm(Object json) {
		super(json);
	}

	public JSONFlowForm(JSONObject json) {
		super(json);
	}
	
	
	/**
	 * 表单名
	 * 
	 * @return Returns the formname.
	 */
	@Override
	public String getFormname() {
		return this.getString("name");
	}
	
	/**
	 * 表单名
	 * 
	 * @param name
	 *            The formname to set.
	 */
	public void setFlowname(String name) {
		this.put("name", name);
	}
	/**
	 * 表单id
	 * 
	 * @return Returns the formid.
	 */
	@Override
	public String getFormid() {
		return this.getString("id");
	}
	
	/**
	 * 表单id
	 * 
	 * @param id
	 *            The formid to set.
	 */
	public void setFormid(String id) {
		this.put("id", id);
	}
	
	@Override
	public String getTableid() {
		return this.getString("tableId");
	}
	
	public void setTableid(String tableid) {
		this.put("tableId", tableid);
	}

	/**
	 * 表单内容
	 * 
	 * @return Returns the formdata.
	 */
	@Override
	public String getFormdata() {
		return this.getString("data");
	}
	
	/**
	 * 表单内容
	 * 
	 * @param data
	 *            The formdata to set.
	 */
	public void setFormdata(String data) {
		this.put("data", data);
	}
	
	/**
	 * 表单类型
	 * 
	 * @return Returns the formtype.
	 */
	@Override
	public String getFormtype() {
		return this.getString("type");
	}
	
	/**
	 * 表单类型
	 * 
	 * @param type
	 *            The formtype to set.
	 */
	public void setFormtype(String type) {
		this.put("type", type);
	}
	
	/**
	 * 是否主表
	 * 
	 * @return Returns the ismain.
	 */
	@Override
	public boolean getIsmain() {
		// Only a stored value of exactly 1 counts as main. A missing value or any other number is
		// false.
		return this.getIntValue("isMain") == 1;
	}
	
	/**
	 * 是否主表
	 * 
	 * @param isMain
	 *            The ismain to set.
	 */
	public void setIsMain(int isMain) {
		this.put("isMain", isMain);
	}
	
	@Override
	public String getFormgroup() {
		return this.getString("group");
	}
	
	/**
	 * 表单所属组
	 * 
	 * @param group
	 *            The formgroup to set.
	 */
	public void setFormgroup(String group) {
		this.put("group", group);
	}
	
	@Override
	public String getVersion() {
		return this.getString("version");
	}
	
	
	/**
	 * 版本
	 * 
	 * @param ver
	 *            The version to set.
	 */
	public void setVersion(int ver) {
		this.put("version", ver);
	}
	
	/**
	 * Returns 0 when unset. getAllFlowForms orders forms by this value, and new forms created
	 * there get 99.
	 */
	public int getSort() {
		return this.getIntValue("sort");
	}
	public void setSort(int sort) {
		this.put("sort", sort);
	}
}
