/*
 * Pushes a Signal through one shared SignalObservable, whose SignalObserver is registered once
 * when the class loads.
 */
package com.evtetec.wf.expand.signal;

/**
 * 存储消息通知对象
 */
public class SignalListenerUtil {
	private static SignalObservable msg = new SignalObservable();
	static{
		//观察者始终处于监听状态，直接在static里注册
		msg.addObserver(new SignalObserver());
	}


	private SignalListenerUtil() {}

	/**
	 * Returns the same instance after the observers have run on this thread.
	 */
	public static Signal sendSignal(Signal signal) {
		//触发
		msg.sendSignal(signal);
		return signal;
	}

	public static void main(String[] args) {
		
		Signal message = new Signal();
		message.setSignalName("msg1");
		message.setSignalId("1");
		message.setSignalType("0");
		sendSignal(message);
	
	}
}
