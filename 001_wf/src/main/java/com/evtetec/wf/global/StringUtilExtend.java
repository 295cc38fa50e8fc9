/*
 * Adds no members; all of its methods are inherited unchanged from CStrUtil.
 */
package com.evtetec.wf.global;

import com.evtetec.wf.tools.CStrUtil;

public class StringUtilExtend extends CStrUtil{
	
}
