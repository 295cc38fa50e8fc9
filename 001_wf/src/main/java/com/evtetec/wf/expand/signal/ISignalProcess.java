/*
 * Contract for handling one Signal and returning an untyped result object.
 */
package com.evtetec.wf.expand.signal;

/**
 * 信号事件处理引擎封装接口
 */
public interface ISignalProcess {

	Object doSignalProcess(Signal signal);
}
