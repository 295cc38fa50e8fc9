/*
 * Wraps one button entry of a fastjson object, keyed by id, name, reName and implClass. Two
 * overrides live only in fields and are never written back to the JSON: a page display name and an
 * extension class name.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.control.INodeButton;

public class JSONButton extends JSONDefinitionBase implements INodeButton {
	public JSONButton(JSONObject json) {
		super(json);
	}
	public JSONButton(Object json) {
		super(json);
	}
	
	/** 按钮ID	*/
	public String getButtonId() {
		return getString("id");
	}
	public void setButtonId(String id) {
		put("id", id);
	}

	/** 按钮系统名称	*/
	public String getButtonName() {
		return getString("name");
	}
	public void setButtonName(String name) {
		put("name", name);
	}

	/** 按钮显示名称	*/
	public String getButtonReName(){
		return getString("reName");
	}
	public void setButtonReName(String name) {
		put("reName", name);
	}

	/** 按钮页面显示名称	*/
	private String btnShowName;
	public String getBtnShowName(){
		// A non-empty override wins; otherwise reName is used, then name. So reName "" with name
		// "submit" gives "submit".
		if (null != btnShowName && !"".equals(btnShowName)){
			return btnShowName;
		}
		String buttonName = getButtonReName();
		if(buttonName.equals(""))
			buttonName = getButtonName();
		return buttonName;
	}
	public void setBtnShowName(String btnShowName){
		this.btnShowName = btnShowName;
	}

	/** 功能 类名	*/
	private String implClassName;
	public String getImplClass() {
		// A class name set through setExtendClassName takes precedence over implClass, and
		// setImplClass does not clear it.
		if (implClassName!=null&&!"".equals(implClassName)) {
			return implClassName;
		}
		return getString("implClass");
	}
	public void setImplClass(String name) {
		put("implClass", name);
	}

	public void setExtendClassName(String className){
		this.implClassName=className;
	}
	/** 按钮图片路径	*/
	public String getImgPath() {
		return null;
	}
}
