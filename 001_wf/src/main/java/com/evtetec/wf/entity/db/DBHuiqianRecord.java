/*
 * Turns one countersign task into parameterised SQL for TW_HZ_HUIQIAN_RECORD and its version
 * table. Statements are collected into a caller-owned saveMap whose keys are SQL text and whose
 * values are lists of parameter rows. getSQL queues a delete by id and a re-insert into the main
 * table. getVerSQL does the same for the version table with two extra columns. Both inserts take
 * their shared values from getParaList, so they keep one column order.
 */
package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会签任务表
 * 
 */
public class DBHuiqianRecord extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String recordid;// 版本关联ID

	private String workid;// 流程实例ID
	private String trackid;// 会签节点的主要计历ID
	private String nodeid;// 会签的会签节点ID
	private String type;// 任务类型
	private String toAuthId;// 当前处置人用户ID
	private String toSubjectionId;// 当前处置人的部门
	private String toSubjectionType;// 当前处置人的部门的类型
	private String toAuthname;// 当前处置人姓名
	private String fromAuthId;// 父任务的处置人用户ID(发起此会签任务的处置人ID)
	private String fromSubjectionId;// 父任务的处置人部门
	private String fromSubjectionType;// 父任务的处置人的部门的类型
	private String fromAuthname;// 父任务的处置人姓名
	private int authNo;// 处置意见版本
	private String agentId;// 代理人用户ID
	private int status;// 任务状态
	private int authVersion;// 任务权限版本 ----每完成一次完整的回签，就构成一个新的回签流程周期，在同一个周期内，流程的任务权限不可以作任何的变更，所以就有不同的版本。会签子任务的状态转换要以权限版本作为条件。
	private int oldVersion;// 流程启动时计划创建的子任务更变成另外一个新权限，原来的子任务的版本变成现在的权限版本
	private int version; // 会签任务的版本。
	/**
	 * toUpperCase applies only to the table and column text; the placeholder group is appended
	 * afterwards, and its 18 slots match the 18 values from getParaList.
	 */
	private static String insertSql = ("INSERT INTO TW_HZ_HUIQIAN_RECORD"
			+ "(id,workid,trackid,nodeid,type,to_auth_id,to_authname,to_subjection_id,to_subjection_type,"
			+ "from_auth_id,from_authname,from_subjection_id,from_subjection_type,auth_no,agent_id,status,auth_version,old_version) values ")
					.toUpperCase()
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Same columns as insertSql plus version and recordid, 20 placeholders; getVerSQL appends
	 * those two values after getParaList.
	 */
	private static String insertVerSql = ("INSERT INTO TW_HZ_HUIQIAN_RECORD_VER"
			+ "(id,workid,trackid,nodeid,type,to_auth_id,to_authname,to_subjection_id,to_subjection_type,"
			+ "from_auth_id,from_authname,from_subjection_id,from_subjection_type,auth_no,agent_id,status,auth_version,old_version,version,recordid) values ")
					.toUpperCase()
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * A fixed key with one placeholder, so delete rows from every record gathered into one saveMap
	 * share this entry.
	 */
	private static String delSql = "DELETE FROM TW_HZ_HUIQIAN_RECORD WHERE ID=?";

	@Override
	public void getSQL(Map<String, List<Object>> saveMap) {
		// Each saveMap value is a list of parameter rows, so the id goes into its own one-element
		// row. Example: records A and B give delSql → [[A],[B]] and insertSql → [[A,...],[B,...]],
		// one batch per statement.
		List<Object> delLst = new ArrayList<Object>();
		List<Object> sdlst = new ArrayList<Object>();
		sdlst.add(this.getId());
		delLst.add(sdlst);
		// 将有可能出现的自动代理多次赶上代办，这里必须用串起来的sql作为key
		List<Object> delPara = saveMap.get(delSql);
		// The first record creates the entry and later records append to it, so rows already
		// queued are never overwritten.
		if (delPara == null) {
			saveMap.put(delSql, delLst);
		} else {
			delPara.addAll(delLst);
		}

		// Paired with the delete above, so a stored row with this id is replaced rather than
		// duplicated.
		List<Object> insertLst = new ArrayList<Object>();
		List<Object> dlst = getParaList();
		insertLst.add(dlst);
		// 将有可能出现的自动代理多次赶上代办，这里必须用串起来的sql作为key
		List<Object> para = saveMap.get(insertSql);
		if (para == null) {
			saveMap.put(insertSql, insertLst);
		} else {
			para.addAll(insertLst);
		}
	}

	/**
	 * 会签任务版本表的SQL
	 */
	public void getVerSQL(Map<String, List<Object>> saveMap) {
		// 删除已存在的数据
		saveMap.put("DELETE FROM TW_HZ_HUIQIAN_RECORD_VER WHERE ID='" + this.getId() + "'", null);
		// The delete above inlines the id in its text with a null parameter list, so each record
		// gets its own key; queuing the same id twice just replaces that entry.
		List<Object> insertVerLst = new ArrayList<Object>();
		List<Object> dlst = getParaList();
		dlst.add(Integer.valueOf(this.version));// 多一个版本号参数
		dlst.add(recordid);
		insertVerLst.add(dlst);
		// 将有可能出现的自动代理多次赶上代办，这里必须用串起来的sql作为key
		List<Object> para = saveMap.get(insertVerSql);
		if (para == null) {
			saveMap.put(insertVerSql, insertVerLst);
		} else {
			para.addAll(insertVerLst);
		}
	}

	/**
	 * Values follow the insert column order, not the field order: each name comes before the
	 * subjection id and type. The int fields are boxed. Any change here must match both insert
	 * statements.
	 */
	private List<Object> getParaList() {
		List<Object> dlst = new ArrayList<Object>();
		dlst.add(this.getId());
		dlst.add(this.workid);
		dlst.add(this.trackid);
		dlst.add(this.nodeid);
		dlst.add(this.type);
		dlst.add(this.toAuthId);
		dlst.add(this.toAuthname);
		dlst.add(this.toSubjectionId);
		dlst.add(this.toSubjectionType);
		dlst.add(this.fromAuthId);
		dlst.add(this.fromAuthname);
		dlst.add(this.fromSubjectionId);
		dlst.add(this.fromSubjectionType);
		dlst.add(Integer.valueOf(this.authNo));
		dlst.add(this.agentId);
		dlst.add(Integer.valueOf(this.status));
		dlst.add(Integer.valueOf(this.authVersion));
		dlst.add(Integer.valueOf(this.oldVersion));
		return dlst;

	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getToAuthId() {
		return toAuthId;
	}

	public void setToAuthId(String toAuthId) {
		this.toAuthId = toAuthId;
	}

	public String getFromAuthId() {
		return fromAuthId;
	}

	public void setFromAuthId(String fromAuthId) {
		this.fromAuthId = fromAuthId;
	}

	public String getToAuthname() {
		return toAuthname;
	}

	public void setToAuthname(String toAuthname) {
		this.toAuthname = toAuthname;
	}

	public String getFromAuthname() {
		return fromAuthname;
	}

	public void setFromAuthname(String fromAuthname) {
		this.fromAuthname = fromAuthname;
	}

	public String getToSubjectionId() {
		return toSubjectionId;
	}

	public void setToSubjectionId(String toSubjectionId) {
		this.toSubjectionId = toSubjectionId;
	}

	public String getToSubjectionType() {
		return toSubjectionType;
	}

	public void setToSubjectionType(String toSubjectionType) {
		this.toSubjectionType = toSubjectionType;
	}

	public String getFromSubjectionId() {
		return fromSubjectionId;
	}

	public void setFromSubjectionId(String fromSubjectionId) {
		this.fromSubjectionId = fromSubjectionId;
	}

	public String getFromSubjectionType() {
		return fromSubjectionType;
	}

	public void setFromSubjectionType(String fromSubjectionType) {
		this.fromSubjectionType = fromSubjectionType;
	}

	public int getAuthNo() {
		return authNo;
	}

	public void setAuthNo(int authNo) {
		this.authNo = authNo;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAuthVersion() {
		return authVersion;
	}

	public void setAuthVersion(int authVersion) {
		this.authVersion = authVersion;
	}

	public int getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(int oldVersion) {
		this.oldVersion = oldVersion;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

}
