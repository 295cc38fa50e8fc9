/*
 * Carries the state of a workflow item as plain string fields plus an array of NodeVo entries,
 * each read and written through its own getter and setter. The map constructor fills only the now,
 * done and jump node fields; everything else stays null until a setter runs.
 */
package com.evtetec.wf.autotest.vo;

import java.util.Map;

public class BackVo {

	public BackVo(){}
	
	/**
	 * Reads the keys NowNodes, DoneNodes and JumpNodes exactly as spelled. A missing key leaves
	 * that field null, and a null map throws NullPointerException.
	 */
	public BackVo(Map<String,String> map){
		nowNodes = map.get("NowNodes"); 
		doneNodes = map.get("DoneNodes"); 
		jumpNodes = map.get("JumpNodes"); 
	}
	
	private String workid;
	private String nodeid; 
	private String nowNodes; 
	private String doneNodes; 
	private String jumpNodes; 
	private String error; 
	private String result; 
	private String subjectionId; 
	private String subjectionType; 
	/**
	 * The array is stored and returned as the same reference, with no copy.
	 */
	private NodeVo[] nextNodes;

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
	public String getNowNodes() {
		return nowNodes;
	}
	public void setNowNodes(String nowNodes) {
		this.nowNodes = nowNodes;
	}
	public String getDoneNodes() {
		return doneNodes;
	}
	public void setDoneNodes(String doneNodes) {
		this.doneNodes = doneNodes;
	}
	public String getJumpNodes() {
		return jumpNodes;
	}
	public void setJumpNodes(String jumpNodes) {
		this.jumpNodes = jumpNodes;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getSubjectionId() {
		return subjectionId;
	}
	public void setSubjectionId(String subjectionId) {
		this.subjectionId = subjectionId;
	}
	public String getSubjectionType() {
		return subjectionType;
	}
	public void setSubjectionType(String subjectionType) {
		this.subjectionType = subjectionType;
	}
	public NodeVo[] getNextNodes() {
		return nextNodes;
	}
	public void setNextNodes(NodeVo[] nextNodes) {
		this.nextNodes = nextNodes;
	}

	
}
