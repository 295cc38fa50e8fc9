package com.evtetec.wf.plugins;

import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.expand.impl.IHZTransaction;
import com.evtetec.wf.expand.impl.IMessageMould;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.ITodoInterface;
import com.evtetec.wf.expand.impl.common.AdapterFactory;
import com.evtetec.wf.rule.form.IFormInfo;

/**
 * Every getter except form info delegates to AdapterFactory.
 */
public class PluginsSingleDefault implements IPluginsSingle {

	@Override
	public ITaskInterface getTaskInterface() {
		return AdapterFactory.getTaskInterface();
	}

	@Override
	public IHZTransaction getHZTransaction() {
		return AdapterFactory.getHZTransaction();
	}

	@Override
	public IMessageMould getMessageMould() {
		return AdapterFactory.getMessageMould();
	}

	@Override
	public ITodoInterface getSendTodoInfo() {
		return AdapterFactory.getXMLTodo();
	}

	@Override
	public IFormInfo getFormInfo() {
		// A new object is built on every call from the class name configured in HZResourceBundle.
		// The cast throws if that class is not an IFormInfo.
		return (IFormInfo) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getFormInfoClassName());
	}

}
