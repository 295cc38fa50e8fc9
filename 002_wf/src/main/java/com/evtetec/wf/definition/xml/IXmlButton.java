/*
 * Button entry of a definition: id, shown name, name, rename and implementing class name, each
 * returned as a string.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

/**
 * <p>Title: IXmlButton</p>
 * <p>Description: 按钮</p>
 * */
public interface IXmlButton extends IXmlBase {
	
	public String getButtonId();
	public String getBtnShowName();
	
	public String getButtonName();
	public String getButtonReName();
	public String getImplClass();
}
