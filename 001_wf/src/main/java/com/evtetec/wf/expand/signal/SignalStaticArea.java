/*
 * Creates one shared thread pool when the class loads and exposes it through the public threadPool
 * field.
 */
package com.evtetec.wf.expand.signal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignalStaticArea {
	public static ThreadPoolExecutor threadPool;
	
	static {
		init();
	}
	
	private SignalStaticArea(){
	}
	
	/**
	 * With both core threads busy, the next 10 tasks queue and then up to 3 extra threads start,
	 * each ending after 3 idle seconds; a 16th concurrent task runs on the caller's own thread.
	 */
	private static void init(){
		//新建线程池
		threadPool = new ThreadPoolExecutor(2, 5, 3, TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(10),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}
}
