/*
 * Plain holder filled by form-information providers, one object per form. All five properties are
 * strings that start as null and are read or set only through the accessors below. No value is
 * checked or converted here.
 */
package com.evtetec.wf.rule.form;

/**
 * A business form a flow node can show: id, name, its data table, type and version.
 */
public class FormInfo {
	private String formId;
	private String formName;
	private String tableId;
	private String formType;
	private String version;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
