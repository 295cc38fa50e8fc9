package com.evtetec.wf.config;

/**
 * Authority (status) names and their numbers in TW_HZ_WORKLIST.STATUS_NO: the STATUS_* codes of
 * global.StaticVarExtend (1 to do, 2 to be read, 3 done, 4 read, 6 circulated to read).
 */
public enum AuthEnum {
	Author(1), SecondAuthor(1), StartHuiQianAuthor(1), StartSubFlowAuthor(1), Reader(2), Done(3), Readed(4), CReader(6),
	// the highest number that still means "to do"
	DoMax(1);

	private final int no;

	AuthEnum(int no) {
		this.no = no;
	}

	/**
	 * The number of an authority name; 0 for a name that has none.
	 */
	public static int getStatusNo(String authName) {
		for (AuthEnum a : values()) {
			if (a.name().equals(authName)) {
				return a.no;
			}
		}
		return 0;
	}
}
