/*
 * Loads a flow's definition from TW_HZ_FLOW_DEF by flow id and version, and an instance's own copy
 * from TW_HZ_INSTANCE_XML, turning the stored text into a JSONFlowInfo through toFlowInfo. getWork
 * remembers the instance id and identifier so that a later saveWork can write the edited copy back
 * through FlowDBJsonUtil.saveInstance. saveWork without an earlier getWork returns false.
 */
package com.evtetec.wf.definition;

import com.alibaba.fastjson.JSON;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.api.XMLNode;
import com.evtetec.wf.definition.json.JSONFlowInfo;
import com.evtetec.wf.definition.json.JSONNode;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程定义读取: a flow's definition from TW_HZ_FLOW_DEF, an instance's own copy from TW_HZ_INSTANCE_XML.
 * Stored text is JSON, or XML (converted to JSON on reading).
 */
public class FlowDefinitionUtil {
	//true: an empty version gives the highest version; false: the highest active one
	private boolean lastVer;
	/**
	 * Recorded as the modifier when saveWork writes the definition.
	 */
	private String userid;
	private String workid;
	private String identifier;
	private JSONFlowInfo work;

	public FlowDefinitionUtil(boolean lastVer, String userid, String username) {
		this.lastVer = lastVer;
		this.userid = userid;
	}

	public FlowDefinitionUtil(String userid, String username) {
		this(false, userid, username);
	}

	/**
	 * 获取流程定义
	 * @param flowid		流程ID
	 * @param ver			版本,空时取最新(或最新激活)版本
	 * @param identifier	识别符
	 * @return 不存在时为null
	 */
	public IFlowInfo getFlowInfo(String flowid, String ver, String identifier) {
		String sql = "SELECT XML FROM TW_HZ_FLOW_DEF WHERE FLOWID=?";
		List<Object> para = new ArrayList<Object>();
		para.add(flowid);
		// For example, ver "3" adds VERSION=3, and an empty ver adds ACTIVE=1 unless lastVer is
		// set; either way the highest matching version is taken. A non-numeric ver throws
		// NumberFormatException from Integer.valueOf.
		if (CStrUtil.hasValue(ver)) {
			sql += " AND VERSION=?";
			para.add(Integer.valueOf(ver));
		} else if (!lastVer) {
			sql += " AND ACTIVE=1";
		}
		List<Map<String, Object>> rows = AccessUtil.getInstance().getMultiMap(sql + " ORDER BY VERSION DESC", para, identifier);
		return rows.isEmpty() ? null : toFlowInfo((String) rows.get(0).get("xml"));
	}

	/**
	 * 获取实例自身的流程定义,saveWork 时保存回去
	 */
	public IFlowInfo getWork(String workid, String identifier) {
		this.workid = workid;
		this.identifier = identifier;
		work = loadWork(workid, identifier);
		return work;
	}

	/**
	 * 保存 getWork 取得(并修改过)的实例流程定义
	 */
	public boolean saveWork(String tenantid) {
		if (work == null) {
			return false;
		}
		work.setModifier(userid);
		work.setUpdate(DateUtil.getNow());
		DBWork xWork = new DBWork();
		xWork.setId(workid);
		xWork.setFlowname(work.getFlowname());
		xWork.setFlowver(work.getVersion());
		xWork.setWorkxml(work.getDataString());
		// An empty map is passed, so only the delete and insert of the copy run, followed by
		// eviction of cached open instances.
		return FlowDBJsonUtil.saveInstance(xWork, new LinkedHashMap<String, List<Object>>(), tenantid, identifier);
	}

	/**
	 * 由节点数据(JSON或XML)生成节点
	 */
	public static IFlowNode getNodeByStr(String text) {
		// Leading whitespace is ignored; text starting with < is read as XML and anything else is
		// parsed as JSON. The text must not be null.
		if (text.trim().startsWith("<")) {
			return new XMLNode(XMLParseUtil.convertStringToXML(text));
		}
		return new JSONNode(JSON.parseObject(text));
	}

	//实例的流程定义,不存在时为null
	static JSONFlowInfo loadWork(String workid, String identifier) {
		List<Object> para = new ArrayList<Object>(1);
		para.add(workid);
		Map<String, Object> row = AccessUtil.getInstance().getSingleMap("SELECT WORKXML FROM TW_HZ_INSTANCE_XML WHERE WORKID=?", para, identifier);
		// A missing or empty row gives null.
		return row == null || row.isEmpty() ? null : toFlowInfo((String) row.get("workxml"));
	}

	//JSON文本直接包装, XML文本转换为JSON
	static JSONFlowInfo toFlowInfo(String text) {
		// Text that CStrUtil.isNull rejects gives null; XML is converted, so callers always
		// receive a JSONFlowInfo.
		if (CStrUtil.isNull(text)) {
			return null;
		}
		if (text.trim().startsWith("<")) {
			return new XMLFlowInfo(XMLParseUtil.convertStringToXML(text)).chgXmlToJson();
		}
		return new JSONFlowInfo(JSON.parseObject(text));
	}
}
