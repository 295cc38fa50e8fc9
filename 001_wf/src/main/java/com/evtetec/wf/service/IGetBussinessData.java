package com.evtetec.wf.service;

import com.evtetec.wf.IWorkResult;

/**
 * @功能描述：执行一个Action和规则后，获取业务数据，用于重新对任务赋值等。目的在于把工作流核心和业务逻辑分离。 <br>
 */
public interface IGetBussinessData {
	/**
	 * @功能描述：设置所有流程中数据。
	 */
	public void setWorkResultBean(IWorkResult resultBean);

	/**
	 * @功能描述： 把所有的数据拼成JSON,业务逻辑和流程的互动。
	 */
	public String getDataJson();

}
