/*
 * Task adapter that copies workid, trackid, nodeid, modeNum and tenantid from the job values into
 * a string map and delegates, with the job bean, to the NodeActivationTaskExe singleton, returning
 * its result.
 */
package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.NodeActivationTaskExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 节点激活
 */
public class NodeActivationTask extends AbstractEntityTaskAdapter {

    private Logger logger = LoggerFactory.getLogger(NodeActivationTask.class);

    protected boolean execute() {

        logger.debug("execute NodeActivationTask start.");
        JobBean bean = null;
        try {
            bean = getJobBean();

            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            // Falls back to "system" when StringUtilExtend treats the identifier as null; the
            // default goes only into the third argument, not into the map.
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }

            Map<String, String> para = new HashMap<String, String>();
            // String.valueOf turns a null value into the text "null", so the executor receives
            // that text rather than a null.
            para.put("workid", String.valueOf((Object) this.getValue("workid")));
            para.put("trackid", String.valueOf((Object) this.getValue("trackid")));
            para.put("nodeid", String.valueOf((Object) this.getValue("nodeid")));
            para.put("modeNum", String.valueOf((Object) this.getValue("modeNum")));
            para.put("tenantid", String.valueOf((Object) this.getValue("tenantid")));

            return NodeActivationTaskExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            // A HorizonTaskException, such as one from getJobBean, is printed and ends in a false
            // return.
            e.printStackTrace();
        }

        return false;
    }

}
