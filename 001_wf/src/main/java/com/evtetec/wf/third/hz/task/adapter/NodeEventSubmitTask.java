/*
 * Task adapter that passes the job bean, a string map of workid, trackid and nodeid, and an
 * identifier to the NodeEventSubmitTaskExe singleton and returns its result; the map carries no
 * identifier, modeNum or tenantid.
 */
package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.NodeEventSubmitTaskExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeEventSubmitTask extends AbstractEntityTaskAdapter {

    private Logger logger = LoggerFactory.getLogger(NodeEventSubmitTask.class);

    protected boolean execute() {
        logger.debug("NodeEventSubmitTask start.");
        JobBean bean = null;
        try {
            bean = getJobBean();

            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            // The identifier defaults to "system" when StringUtilExtend reports it null.
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }

            Map<String, String> para = new HashMap<String, String>();
            para.put("workid", String.valueOf((Object) this.getValue("workid")));
            para.put("trackid", String.valueOf((Object) this.getValue("trackid")));
            para.put("nodeid", String.valueOf((Object) this.getValue("nodeid")));

            return NodeEventSubmitTaskExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            // Only HorizonTaskException is handled, by printing it and returning false; other
            // runtime exceptions propagate to the caller.
            e.printStackTrace();
        }
        return false;
    }

}
