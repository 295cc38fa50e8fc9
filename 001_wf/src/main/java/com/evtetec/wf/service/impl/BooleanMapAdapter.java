/*
 * marshal wraps the given map instance in a new MapBean, and unmarshal hands back the wrapped
 * instance. Neither direction copies entries.
 */
package com.evtetec.wf.service.impl;

import java.util.HashMap;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * WorkflowService.updateWorkMulti的返回值(实例id -> 结果)在服务中的形式: 一个含该Map的bean
 * (JAX-WS的包装元素不能直接是Map).
 */
public class BooleanMapAdapter extends XmlAdapter<BooleanMapAdapter.MapBean, HashMap<String, Boolean>> {

	public static class MapBean {
		public HashMap<String, Boolean> map;
	}

	public MapBean marshal(HashMap<String, Boolean> v) {
		MapBean b = new MapBean();
		b.map = v;
		return b;
	}

	public HashMap<String, Boolean> unmarshal(MapBean b) {
		return b.map;
	}
}
