/*
 * Holds one TW_HZ_HANDOVERWORK row: the handover of a work's track from an old user, with that
 * user's name and subjection, to a new user. getSQL saves the eleven properties through
 * putSaveRow. deleteNotReceiveWorkForSubmit adds a delete for the current track's rows whose
 * status is still "0", and it takes the work and track from the running data rather than from this
 * object.
 */
package com.evtetec.wf.entity.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.evtetec.wf.core.runtime.RunningData;

/**
 * 工作移交 (TW_HZ_HANDOVERWORK); status "0" = not yet received.
 */
public class DBHandover extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String olduser;
	private String oldname;
	private String oldsubjection;
	private String oldsubjectiontype;
	private String newuser;
	private String newuserid;
	private String newname;
	private String status;
	private String preservepermissions;

	@Override
	public void getSQL(Map<String, List<Object>> saveMap) {
		// Public, unlike the other getSQL overrides here, so code outside the package can collect
		// a handover's statements; arguments follow the columns from WORKID on.
		putSaveRow(saveMap, "TW_HZ_HANDOVERWORK", "ID,WORKID,TRACKID,OLDUSER,OLDNAME,OLDSUBJECTION,OLDSUBJECTIONTYPE,NEWUSER,NEWUSERID,NEWNAME,STATUS,PRESERVEPERMISSIONS",
				workid, trackid, olduser, oldname, oldsubjection, oldsubjectiontype, newuser, newuserid, newname, status, preservepermissions);
	}

	/**
	 * A submit drops the handovers of the current track that were not received yet.
	 */
	public static void deleteNotReceiveWorkForSubmit(Map<String, List<Object>> saveMap, RunningData rd) {
		// Each call adds one parameter row [work id, current track id, "0"] under the same SQL
		// text. rd must already hold a work and a current track, or the getId calls throw
		// NullPointerException.
		getParaList(saveMap, "DELETE FROM TW_HZ_HANDOVERWORK WHERE WORKID=? AND TRACKID=? AND STATUS=?")
				.add(Arrays.asList(rd.getWork().getId(), rd.getCurTrack().getId(), "0"));
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getOlduser() {
		return olduser;
	}

	public void setOlduser(String olduser) {
		this.olduser = olduser;
	}

	public String getOldname() {
		return oldname;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public String getOldsubjection() {
		return oldsubjection;
	}

	public void setOldsubjection(String oldsubjection) {
		this.oldsubjection = oldsubjection;
	}

	public String getOldsubjectiontype() {
		return oldsubjectiontype;
	}

	public void setOldsubjectiontype(String oldsubjectiontype) {
		this.oldsubjectiontype = oldsubjectiontype;
	}

	public String getNewuser() {
		return newuser;
	}

	public void setNewuser(String newuser) {
		this.newuser = newuser;
	}

	public String getNewuserid() {
		return newuserid;
	}

	public void setNewuserid(String newuserid) {
		this.newuserid = newuserid;
	}

	public String getNewname() {
		return newname;
	}

	public void setNewname(String newname) {
		this.newname = newname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPreservepermissions() {
		return preservepermissions;
	}

	public void setPreservepermissions(String preservepermissions) {
		this.preservepermissions = preservepermissions;
	}
}
