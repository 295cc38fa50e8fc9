/*
 * Hands each notified Signal to the shared thread pool, so the notifying thread does not wait for
 * processing.
 */
package com.evtetec.wf.expand.signal;

import java.util.Observable;
import java.util.Observer;

/**
 * 信号监听:收到的信号交给线程池异步处理.
 */
public class SignalObserver implements Observer {

	@Override
	public void update(Observable o, Object arg) {
		SignalStaticArea.threadPool.execute(new SignalProcessRunable((Signal) arg));
	}
}
