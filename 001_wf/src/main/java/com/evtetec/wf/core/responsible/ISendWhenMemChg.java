/*
 * Single callback; the tick argument is untyped and its meaning is implementation-defined.
 */
package com.evtetec.wf.core.responsible;

/**
 * 内存中实例变化时的通知
 */
public interface ISendWhenMemChg {

	void send(Object tick);
}
