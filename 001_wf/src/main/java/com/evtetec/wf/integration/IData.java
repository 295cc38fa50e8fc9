/*
 * Declares a data provider: it takes a DataSource, then builds a string from a map of values.
 */
package com.evtetec.wf.integration;

import java.util.Map;

public interface IData {
	public void setDataSource(DataSource dataSource);
	
	public String getData(Map<String, Object> dataSource);
}
