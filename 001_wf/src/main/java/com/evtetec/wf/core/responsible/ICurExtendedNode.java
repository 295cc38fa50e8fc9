/*
 * Single-method contract: implementations receive a JSON payload, work id, tenant and identifier
 * and return node ids.
 */
package com.evtetec.wf.core.responsible;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 获得当前已超时的节点
 */
public interface ICurExtendedNode {

	List<String> getCurExtendedNodes(JSONObject json, String workid, String tenantid, String identifier);
}
