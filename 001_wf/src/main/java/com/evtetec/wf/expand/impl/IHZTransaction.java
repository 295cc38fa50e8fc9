/*
 * Declares transaction control with begin, commit, rollback, a success query and close; each of
 * the five may throw any exception.
 */
package com.evtetec.wf.expand.impl;

/**
 * 对于spring应用，可自问使用spring的内置transaction
 */
public interface IHZTransaction {
	/**
	 * 开始事务
	 */
	void begin() throws Exception;
	
	/**
	 * 回滚事务
	 */
	void rollback() throws Exception;
	
	/**
	 * 提交事务
	 */
	void commit() throws Exception;
	
	/**
	 * 返回是否成功
	 *
	 * @return 是/否
	 */
	boolean isSuccess() throws Exception;
	
	void close() throws Exception;
}
