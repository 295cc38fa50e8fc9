/*
 * Holds one TWR_HZ_INSTANCE row linking a work to a business data row identified by form, table
 * and data id; getSQL saves the four properties.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 实例与业务数据的关联 (TWR_HZ_INSTANCE).
 */
public class DBRelation extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String formid;
	private String tableid;
	private String dataid;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Arguments follow the columns from WORKID on, and ID is not passed.
		putSaveRow(saveMap, "TWR_HZ_INSTANCE", "ID,WORKID,FORMID,TABLEID,DATAID",
				workid, formid, tableid, dataid);
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}
}
