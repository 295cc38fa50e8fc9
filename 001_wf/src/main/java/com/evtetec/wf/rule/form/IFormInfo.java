package com.evtetec.wf.rule.form;

import java.util.List;

/**
 * 流程表单相关的信息实现。
 */
public interface IFormInfo {
	/**
	 * 获取流程的表单列表
	 * @param identifier 流程引擎内部标识
	 * @return 表单的主要信息如表单名称（存于下面的数据库的中文名称）、表单id、表单的数据表（Tableid）
	 */
	public List<FormInfo> loadFormList(String identifier);
	/**
	 * Takes several form ids but returns a single String for the given identifier.
	 */
	public String getFiledAndActionByFormId(List<String> formIds,String identifier);
}
