/*
 * Observable that broadcasts each Signal to its registered observers and hands the same signal
 * back.
 */
package com.evtetec.wf.expand.signal;

import java.util.Observable;

public class SignalObservable extends Observable {
	
	public Object sendSignal(Signal signal){
		//调用setChanged()，
		//同步方法
		setChanged();
		//调用notifyObservers()通知Obserser，然后会执行Obserrser的update();
		notifyObservers(signal);
		//如果不调用setChanged(),默认不会执行Obserser的update()方法
		return signal;
	}
	
}
