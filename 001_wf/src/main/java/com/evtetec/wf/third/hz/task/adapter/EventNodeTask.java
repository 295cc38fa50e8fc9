/*
 * Task adapter that reads job values, builds a string map of workid, trackid, nodeid and modeNum,
 * and hands it with the job bean and an identifier to the EventNodeTaskExe singleton, whose
 * boolean becomes the task result.
 */
package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.EventNodeTaskExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

public class EventNodeTask extends AbstractEntityTaskAdapter {

    public boolean execute() {
        JobBean bean = null;
        try {
            bean = getJobBean();

            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            // An identifier that StringUtilExtend judges null falls back to "system" before it is
            // passed on.
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }

            Map<String, String> para = new HashMap<String, String>();
            para.put("workid", String.valueOf((Object) this.getValue("workid")));
            para.put("trackid", String.valueOf((Object) this.getValue("trackid")));
            para.put("nodeid", String.valueOf((Object) this.getValue("nodeid")));
            para.put("modeNum", String.valueOf((Object) this.getValue("modeNum")));

            return EventNodeTaskExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            // Only HorizonTaskException is caught; it is printed and the method falls through to
            // return false.
            e.printStackTrace();
        }
        return false;
    }

}
