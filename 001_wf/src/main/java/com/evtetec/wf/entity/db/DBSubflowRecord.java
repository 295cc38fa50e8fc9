/*
 * Describes one link between a parent instance's node and the sub-instance started from it. Its
 * only behaviour is getSQL, which queues the fields as one TW_HZ_SUBFLOW_RECORD row through the
 * base class's row writer. Every field is a plain string, so the caller fills in the times, the
 * end flag and the encoded data. The class reads and writes them unchanged.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 子流程记录 (TW_HZ_SUBFLOW_RECORD): a sub-instance started from a parent node; the data fields hold encoded serialized values.
 */
public class DBSubflowRecord extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String parentworkid;
	private String parenttrackid;
	private String nodeid;
	private String subworkid;
	private String subflowid;
	private String savetime;
	private String subflowend;
	private String subflowvardata;
	private String subtoparentdata;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// The column list starts with ID, but the values begin at PARENTWORKID, one fewer than the
		// columns, so this class does not pass the ID value. The values after ID must follow the
		// column order exactly, and a new field needs its column name and its value in the same
		// position.
		putSaveRow(saveMap, "TW_HZ_SUBFLOW_RECORD", "ID,PARENTWORKID,PARENTTRACKID,NODEID,SUBWORKID,SUBFLOWID,SAVETIME,SUBFLOWEND,SUBFLOWVARDATA,SUBTOPARENTDATA,VERSION",
				parentworkid, parenttrackid, nodeid, subworkid, subflowid, savetime, subflowend, subflowvardata, subtoparentdata,
				Integer.valueOf(getVersion()));
	}

	public String getParentworkid() {
		return parentworkid;
	}

	public void setParentworkid(String parentworkid) {
		this.parentworkid = parentworkid;
	}

	public String getParenttrackid() {
		return parenttrackid;
	}

	public void setParenttrackid(String parenttrackid) {
		this.parenttrackid = parenttrackid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getSubworkid() {
		return subworkid;
	}

	public void setSubworkid(String subworkid) {
		this.subworkid = subworkid;
	}

	public String getSubflowid() {
		return subflowid;
	}

	public void setSubflowid(String subflowid) {
		this.subflowid = subflowid;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public String getSubflowend() {
		return subflowend;
	}

	public void setSubflowend(String subflowend) {
		this.subflowend = subflowend;
	}

	public String getSubflowvardata() {
		return subflowvardata;
	}

	public void setSubflowvardata(String subflowvardata) {
		this.subflowvardata = subflowvardata;
	}

	public String getSubtoparentdata() {
		return subtoparentdata;
	}

	public void setSubtoparentdata(String subtoparentdata) {
		this.subtoparentdata = subtoparentdata;
	}
}
