package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.msg.FlowStartMessage;
import com.evtetec.wf.global.StringUtilExtend;

/**
 * Timed flow start (start mode 1, scheduled by TaskImpl.addFlowStartTask): creates an instance of the job's
 * flow as the message start does (FlowStartMessage: user HZWFSYSTEM, funname autofirst).
 */
public class FlowStartTask extends AbstractEntityTaskAdapter {

    public boolean execute() {
        try {
            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }
            return new FlowStartMessage().createFlow(String.valueOf((Object) this.getValue("flowid")), identifier);
        } catch (HorizonTaskException e) {
            e.printStackTrace();
            return false;
        }
    }
}
