/*
 * Counter of finished tasks shared by pool threads; add is synchronized so concurrent increments
 * are not lost.
 */
package com.evtetec.wf.third.hz.overdue;

public class CountBean {
	private int num;
	public CountBean(){
		this.num=0;
	}
	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}
	
	public synchronized void add(){
		this.num++;
	}
}
