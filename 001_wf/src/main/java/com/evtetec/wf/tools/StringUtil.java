package com.evtetec.wf.tools;

/**
 * Second name of the string helpers (isNull, isNotNull, hasValue), all from CStrUtil.
 */
public class StringUtil extends CStrUtil {
}
