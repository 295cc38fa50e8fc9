package com.evtetec.wf.third.hz.transaction;

import com.evtetec.wf.expand.impl.IHZTransaction;

/**
 * Default transaction of a multi-instance batch. The engine writes the whole batch in one JDBC
 * transaction of its own (AccessUtil.executeMultiUpdate), so this holds no resource: it tracks
 * whether the batch was committed and not rolled back since it began.
 */
public class HZTransactionImpl implements IHZTransaction {
	private boolean success;

	public void begin() throws Exception {
		success = false;
	}

	public void rollback() throws Exception {
		success = false;
	}

	public void commit() throws Exception {
		success = true;
	}

	public boolean isSuccess() throws Exception {
		return success;
	}

	public void close() throws Exception {
	}
}
