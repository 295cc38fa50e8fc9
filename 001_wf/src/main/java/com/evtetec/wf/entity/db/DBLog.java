/*
 * Overrides getSQL only to delegate unchanged to the DBLogBase implementation.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

public class DBLog extends DBLogBase {

	
	@Override
	public void getSQL(Map<String, List<Object>> saveMap) {
		super.getSQL(saveMap);
	}
}
