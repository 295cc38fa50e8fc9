/*
 * Emptiness checks that accept null for arrays and collections: each isXEmpty treats null and zero
 * size alike as empty, and each isXNotEmpty is its exact negation.
 */
package com.evtetec.wf.global;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集合类操作工具
 */
public class CollectionUtil {
	
	private CollectionUtil() {}
	
	/**
	 * 字符串数组判空
	 */
	public static boolean isStringArrayEmpty(String[] arr){
		// Null is tested first, so arr.length is never read on a null array.
		if(null != arr && arr.length != 0){
			return false;
		}
		return true;
	}
	
	/**
	 * 字符串数组判非空
	 */
	public static boolean isStringArrayNotEmpty(String[] arr){
		return !isStringArrayEmpty(arr);
	}
	
	/**
	 * set集合判空
	 */
	public static boolean isSetEmpty(Set<?> set){
		if(null != set && !set.isEmpty()){
			return false;
		}
		return true;
	}
	
	/**
	 * set集合判非空
	 */
	public static boolean isSetNotEmpty(Set<?> set){
		return !isSetEmpty(set);
	}
	
	/**
	 * List集合判空
	 */
	public static boolean isListEmpty(List<?> list){
		if(null != list && !list.isEmpty()){
			return false;
		}
		return true;
	}
	
	/**
	 * List集合判非空
	 */
	public static boolean isListNotEmpty(List<?> list){
		return !isListEmpty(list);
	}
	
	/**
	 * Map集合判空
	 */
	public static boolean isMapEmpty(Map<?, ?> map){
		// Only the size is checked, so a map holding a single null key or value still counts as
		// non-empty.
		if(null != map && !map.isEmpty()){
			return false;
		}
		return true;
	}
	
	/**
	 * Map集合判非空
	 */
	public static boolean isMapNotEmpty(Map<?, ?> map){
		return !isMapEmpty(map);
	}

}
