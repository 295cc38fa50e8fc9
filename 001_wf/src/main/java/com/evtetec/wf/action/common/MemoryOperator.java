package com.evtetec.wf.action.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 临时缓存键值对的工具类;
 *
 */
public class MemoryOperator {

	/**
	 * One static map for the whole class. Values put by any caller are seen by all others and stay
	 * until removed or cleared.
	 */
	private static Map<String,Object> map = new LinkedHashMap<String,Object>();
	
	private MemoryOperator(){
		
	}
	
	/**
	 * 存入键值对
	 * @param key
	 * @param value
	 */
	public static void putValueToMap(String key, Object value){
		map.put(key,value);
	}
	
	/**
	 * 获取某个值
	 * @param key
	 * @return
	 */
	public static Object getValueFromMap(String key){
		return map.get(key);
	}
	
	/**
	 * 清除某个值
	 * @param key
	 * @return
	 */
	public static Object clearValueByKey(String key){
		return map.remove(key);
	}
	
	/**
	 * 清除全部值
	 */
	public static void clearAll(){
		 map.clear();
	}
}
