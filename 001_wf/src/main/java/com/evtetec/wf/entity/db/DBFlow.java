/*
 * Holds one TW_HZ_FLOW_DEF row: the flow's identity and type, an active flag, the definition text
 * in xml, and creation and modification stamps. getSQL saves ten properties plus the inherited
 * version. The flowInfo field is filled through setFlowInfo, but getSQL never writes it.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

import com.evtetec.wf.definition.pub.IFlowInfo;

/**
 * 流程定义 (TW_HZ_FLOW_DEF); xml holds the definition text. The parsed definition (setFlowInfo) is runtime only.
 */
public class DBFlow extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String flowid;
	private String flowname;
	private String type;
	private String typename;
	/**
	 * Stored as an int, so an unset flag saves as 0; getSQL boxes it before it goes into the
	 * parameter list.
	 */
	private int active;
	private String xml;
	private String creator;
	private String created;
	private String modificator;
	private String modified;
	/**
	 * Held only in memory, with no column and no getter in this class.
	 */
	private IFlowInfo flowInfo;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// VERSION comes last and is read from getVersion, so it must stay the final column to line
		// up with the last argument; ID is not among the arguments.
		putSaveRow(saveMap, "TW_HZ_FLOW_DEF", "ID,FLOWID,FLOWNAME,TYPE,TYPENAME,ACTIVE,XML,CREATOR,CREATED,MODIFICATOR,MODIFIED,VERSION",
				flowid, flowname, type, typename, Integer.valueOf(active), xml, creator, created, modificator, modified, Integer.valueOf(getVersion()));
	}

	public void setFlowInfo(IFlowInfo flowInfo) {
		this.flowInfo = flowInfo;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getModificator() {
		return modificator;
	}

	public void setModificator(String modificator) {
		this.modificator = modificator;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}
}
