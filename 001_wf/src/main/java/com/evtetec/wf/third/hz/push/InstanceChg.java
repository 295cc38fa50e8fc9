/*
 * Forwards each tick passed to send, unchanged, to the PushToFlex singleton.
 */
package com.evtetec.wf.third.hz.push;

import com.evtetec.wf.core.responsible.ISendWhenMemChg;

//发送实体变化
public class InstanceChg implements ISendWhenMemChg {

	@Override
	public void send(Object tick) {

		PushToFlex.getInstance().send(tick);
	}

}
