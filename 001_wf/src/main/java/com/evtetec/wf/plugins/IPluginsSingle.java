package com.evtetec.wf.plugins;

import com.evtetec.wf.expand.impl.IHZTransaction;
import com.evtetec.wf.expand.impl.IMessageMould;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.ITodoInterface;
import com.evtetec.wf.rule.form.IFormInfo;

/**
 * 外链接口，当个单个实例化的接口
 * 该部分的实现类与本接口的实现类设置一对一
 * 即：当设置外链接口类时就确定了全部内容的实现
 */
public interface IPluginsSingle {
	/**
	 * 用于事物控制的外链
	 * @return
	 */
	public IHZTransaction getHZTransaction();
	/**
	 * 用于async异步任务的外链
	 * @return
	 */
	public ITaskInterface getTaskInterface();
	/**
	 * 用于发送消息的外链
	 * @return
	 */
	public IMessageMould getMessageMould();
	/**
	 * 用于发送待办消息的外链
	 * @return
	 */
	public ITodoInterface getSendTodoInfo();
	/**
	 * 表单信息外链
	 * @return
	 */
	public IFormInfo getFormInfo();
}
