package com.evtetec.wf.plugins;

/**
 * 用于注解方式的控制类，可以切换外链，此时PluginsUtil中的isPlugins变量为true
 */
public class PluginsMultiAnnotation extends PluginsMultiDefault implements
		IPluginsMulti {

}
