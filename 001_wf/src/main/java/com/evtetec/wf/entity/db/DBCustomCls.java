/*
 * Holds one TW_HZ_CUSTOMCLS row as five string properties with plain getters and setters; getSQL
 * hands them to putSaveRow with the table name and column list.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 自定义类 (TW_HZ_CUSTOMCLS): a rule or plug-in class registered for the designer; saved by Access.saveObjectData.
 */
public class DBCustomCls extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String type;
	private String name;
	private String classname;
	private String memo;
	private String created;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Values line up with the column list from TYPE onward and ID is not among them, so a new
		// column must be inserted at the same position in both.
		putSaveRow(saveMap, "TW_HZ_CUSTOMCLS", "ID,TYPE,NAME,CLASSNAME,MEMO,CREATED",
				type, name, classname, memo, created);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
