/*
 * Chooses which plugin classes the engine uses, and builds a fresh object on each call. The static
 * isPlugins switch picks the annotation or default class for single-instance services. The
 * multi-instance getter returns PluginsMultiAnnotation whichever way the switch is set.
 */
package com.evtetec.wf.plugins;

public class PluginsUtil {
	//外链切换开关，为true时使用注解方式的控制类
	private static boolean isPlugins = false;
	
	/**
	 * 获得单实例外链的接口类，不同方式下是不同类的实现
	 * @return
	 */
	public static IPluginsSingle getSingleInstance() {
		if (isPlugins) {
			return new PluginsSingleAnnotation();
		} else {
			return new PluginsSingleDefault();
		}
	}

	/**
	 * 获得外链的Interface类，注解方法调用另一个类，默认模式由注解方法类中继承
	 * @return
	 */
	public static IPluginsMulti getMultiInstance() {
		if (isPlugins) {
			return new PluginsMultiAnnotation();
		} else {
			return new PluginsMultiAnnotation();	//工作流默认使用此类，在此类中获得不同interface的配属类（在AdapterFactory中）
		}
	}
}
