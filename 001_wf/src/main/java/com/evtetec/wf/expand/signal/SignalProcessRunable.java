/*
 * Wraps one Signal so that SignalProcess handling can run as a task; the returned result is
 * discarded.
 */
package com.evtetec.wf.expand.signal;

public class SignalProcessRunable implements Runnable{
	Signal signal;
	
	public SignalProcessRunable(Signal signal){
		this.signal = signal;
	}

	@Override
	public void run() {
		ISignalProcess isp = new SignalProcess();
		isp.doSignalProcess(signal);
	}
	
	
}
