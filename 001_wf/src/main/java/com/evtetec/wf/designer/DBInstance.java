package com.evtetec.wf.designer;

/**
 * One row of the designer's per-node instance counts: a node and its number of instances (or of overdue ones).
 */
public class DBInstance {
	private String nodeid;
	private String nodename;
	private int sumnum;
	private int warnnum;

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

	public int getSumnum() {
		return sumnum;
	}

	public void setSumnum(int sumnum) {
		this.sumnum = sumnum;
	}

	public int getWarnnum() {
		return warnnum;
	}

	public void setWarnnum(int warnnum) {
		this.warnnum = warnnum;
	}

}
