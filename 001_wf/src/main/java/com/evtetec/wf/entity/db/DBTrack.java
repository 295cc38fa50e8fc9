package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

import com.evtetec.wf.core.track.json.impl.ITrackJson;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.TrackJson;

/**
 * 轨迹 (TW_HZ_TRACK): one branch of an instance standing at one node; its document is the TrackJson
 * (TW_HZ_TRACK_XML.TRACKXML), saved with it.
 */
public class DBTrack extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String nodeid;
	private String nodename;
	private int flowstatus;
	private String funname;
	private int active;
	private int nodenum;
	private boolean end;// runtime: the track leaves its node or ends in this action
	private TrackJson trackJson;

	/**
	 * The track row and its document, each replaced by id.
	 */
	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		putSaveRow(saveMap, "TW_HZ_TRACK", "ID,WORKID,NODEID,NODENAME,FLOWSTATUS,FUNNAME,ACTIVE,NODENUM,VERSION", workid, nodeid, nodename,
				Integer.valueOf(flowstatus), funname, Integer.valueOf(active), Integer.valueOf(nodenum), Integer.valueOf(getVersion()));
		putRow(saveMap, "DELETE FROM TW_HZ_TRACK_XML WHERE ID=?", getId());
		putRow(saveMap, "INSERT INTO TW_HZ_TRACK_XML(ID,WORKID,TRACKXML) VALUES(?,?,?)", getId(), workid, _getTrackJson().toString());
	}

	public ITrackJson _getTrackJson() {
		if (trackJson == null) {
			trackJson = new TrackJson();
		}
		return trackJson;
	}

	public void _setTrackJson(TrackJson trackJson) {
		this.trackJson = trackJson;
	}

	public ITrackNodeJson _getTrackNode() {
		return ((TrackJson) _getTrackJson()).getTrackNode();
	}

	/**
	 * The key of the track's node in the selected-user maps: the node id.
	 */
	public String _getKeyid() {
		return nodeid;
	}

	public boolean _isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public int getFlowstatus() {
		return flowstatus;
	}

	public void setFlowstatus(int flowstatus) {
		this.flowstatus = flowstatus;
	}

	public String getFunname() {
		return funname;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getNodenum() {
		return nodenum;
	}

	public void setNodenum(int nodenum) {
		this.nodenum = nodenum;
	}

}
