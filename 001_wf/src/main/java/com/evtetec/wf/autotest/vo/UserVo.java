/*
 * Holds one selection setting as bean properties: type and name strings, a free-select flag, two
 * int switches and three author strings, with no logic beyond getters and setters.
 */
package com.evtetec.wf.autotest.vo;

public class UserVo {

	private String authType;

	private String authName;

	/**
	 * Defaults to false, and the two int fields below default to 0.
	 */
	private boolean freeSelect;

	private int onlySelectUser ; //单人

	private int selectType ; //单选多选

	/**
	 * The three author strings start as empty strings rather than null, so callers can concatenate
	 * or compare them before any setter runs; passing null to a setter removes that guarantee.
	 */
	private String initAuthorValue = "";

	private String selectAuthorValue = "";

	private String selectAuthorName = "";

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}


	public boolean isFreeSelect() {
		return freeSelect;
	}

	public void setFreeSelect(boolean freeSelect) {
		this.freeSelect = freeSelect;
	}

	public int getOnlySelectUser() {
		return onlySelectUser;
	}

	public void setOnlySelectUser(int onlySelectUser) {
		this.onlySelectUser = onlySelectUser;
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public String getInitAuthorValue() {
		return initAuthorValue;
	}

	public void setInitAuthorValue(String initAuthorValue) {
		this.initAuthorValue = initAuthorValue;
	}

	public String getSelectAuthorValue() {
		return selectAuthorValue;
	}

	public void setSelectAuthorValue(String selectAuthorValue) {
		this.selectAuthorValue = selectAuthorValue;
	}

	public String getSelectAuthorName() {
		return selectAuthorName;
	}

	public void setSelectAuthorName(String selectAuthorName) {
		this.selectAuthorName = selectAuthorName;
	}

}
