/*
 * Task adapter that copies workid, trackid, nodeid, tenantid and the raw identifier into a string
 * map and delegates, together with the job bean, to the NodeAutoSubmitTaskExe singleton, whose
 * boolean is the task's result.
 */
package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.NodeAutoSubmitTaskExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeAutoSubmitTask extends AbstractEntityTaskAdapter {

    private Logger logger = LoggerFactory.getLogger(NodeAutoSubmitTask.class);

    protected boolean execute() {
        logger.debug("NodeAutoSubmitTask start.");
        JobBean bean = null;
        try {
            bean = this.getJobBean();

            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            // An identifier that StringUtilExtend reports as null becomes "system", but only for
            // the third argument.
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }

            Map<String, String> para = new HashMap<String, String>();
            para.put("workid", String.valueOf((Object) this.getValue("workid")));
            para.put("trackid", String.valueOf((Object) this.getValue("trackid")));
            para.put("nodeid", String.valueOf((Object) this.getValue("nodeid")));
            para.put("tenantid", String.valueOf((Object) this.getValue("tenantid")));
            // This entry reads the value afresh, so the map holds the raw identifier even when the
            // argument was defaulted to "system".
            para.put("identifier", String.valueOf((Object) this.getValue("identifier")));

            return NodeAutoSubmitTaskExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            // A HorizonTaskException is printed and the task reports false.
            e.printStackTrace();
        }
        return false;
    }
}
