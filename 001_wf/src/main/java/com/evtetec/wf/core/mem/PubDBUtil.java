package com.evtetec.wf.core.mem;

import java.util.List;

import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;

/**
 * Flow definition rows and the text form of an exported definition.
 */
public class PubDBUtil {

	/**
	 * The first row of the query as a DBFlow, or null.
	 */
	public static DBFlow getDBFlow(String sql, List<Object> para, String identifier) {
		return AccessUtil.getInstance().getSingleObject(sql, para, DBFlow.class, identifier);
	}

	/**
	 * Definition text as exported (Base64 of its UTF-8 bytes); decodeXml is the inverse used by the import.
	 */
	public static String encodeXml(String xml) {
		return CStrUtil.encode(xml);
	}

	public static String decodeXml(String xml) {
		return CStrUtil.decode(xml);
	}
}
