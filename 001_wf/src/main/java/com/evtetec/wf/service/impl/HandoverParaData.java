package com.evtetec.wf.service.impl;

/**
 * 移交参数 bean。 <br>
 * 
 * @功能描述：
 * <br>
 */
public class HandoverParaData {
	/**
	 * 新用户姓名
	 */
	private String newusername;
	/**
	 * 原用户姓名
	 */
	private String oldusername;
	
	/**
	 * 原用户id
	 */
	private String olduserid;
	/**
	 * 新用户id
	 */
    private String newuserid;
    
    /**
     * 流程实例id
     */
    private String workid;
    
    /**
     * track 的id。
     */
    private String trackid;
    
    /**
     * 是否保留之前人的权限。
     */
	private boolean preservePermissions;
	
	/**
	 * Has no getter-side default, so it stays null unless setTenantid is called.
	 */
	private String tenantid;
	/**
	 * 数据库账套
	 */
	private String identifier;
	/**
	 * @返回:String newusername
	 * @功能描述：getNewusername
	 */
	public String getNewusername() {
		return newusername;
	}
	/**
	 * @参数:String newusername
	 * @功能描述：setNewusername
	 */
	public void setNewusername(String newusername) {
		this.newusername = newusername;
	}
	
	/**
	 * @返回:String oldusername
	 * @功能描述：getOldusername
	 */
	public String getOldusername() {
		return oldusername;
	}
	/**
	 * @参数:String oldusername
	 * @功能描述：setOldusername
	 */
	public void setOldusername(String oldusername) {
		this.oldusername = oldusername;
	}
	
	/**
	 * @返回:String olduserid
	 * @功能描述：getOlduserid
	 */
	public String getOlduserid() {
		return olduserid;
	}
	/**
	 * @参数:String olduserid
	 * @功能描述：setOlduserid
	 */
	public void setOlduserid(String olduserid) {
		this.olduserid = olduserid;
	}
	
	/**
	 * @返回:String newuserid
	 * @功能描述：getNewuserid
	 */
	public String getNewuserid() {
		return newuserid;
	}
	/**
	 * @参数:String newuserid
	 * @功能描述：setNewuserid
	 */
	public void setNewuserid(String newuserid) {
		this.newuserid = newuserid;
	}
	
	/**
	 * @返回:String workid
	 * @功能描述：getWorkid
	 */
	public String getWorkid() {
		return workid;
	}
	/**
	 * @参数:String workid
	 * @功能描述：setWorkid
	 */
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	
	/**
	 * @返回:String trackid
	 * @功能描述：getTrackid
	 */
	public String getTrackid() {
		return trackid;
	}
	/**
	 * @参数:String trackid
	 * @功能描述：setTrackid
	 */
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	
	/**
	 * @返回:boolean preservePermissions
	 * @功能描述：isPreservePermissions
	 */
	public boolean  isPreservePermissions() {
		// Returns false unless setPreservePermissions(true) was called.
		return preservePermissions;
	}
	/**
	 * @参数:boolean preservePermissions
	 * @功能描述：setPreservePermissions
	 */
	public void setPreservePermissions(boolean  preservePermissions) {
		this.preservePermissions = preservePermissions;
	}
	
	/**
	 * @返回:String tenantid
	 * @功能描述：getTenantid
	 */
	public String getTenantid() {
		return tenantid;
	}
	/**
	 * @参数:String tenantid
	 * @功能描述：setTenantid
	 */
	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}
	
	/**
	 * @返回:String identifier
	 * @功能描述：getIdentifier
	 */
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * @参数:String identifier
	 * @功能描述：setIdentifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
    
}
