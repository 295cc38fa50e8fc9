package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.TodoTaskForNoActiveExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

public class TodoTaskForNoActive extends AbstractEntityTaskAdapter {

    public boolean execute() {
        JobBean bean;
        try {
            bean = getJobBean();
            //识别码
            String identifier = String.valueOf((Object) getValue("identifier"));
            // The "system" fallback applies only to the argument; the map entry below rereads the
            // raw value.
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }
            Map<String, String> para = new HashMap<>();
            para.put("workid", String.valueOf((Object) this.getValue("workid")));
            para.put("trackid", String.valueOf((Object) this.getValue("trackid")));
            para.put("identifier", String.valueOf((Object) this.getValue("identifier")));
            return TodoTaskForNoActiveExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            e.printStackTrace();
            // A HorizonTaskException is printed and turned into a false result.
            return false;
        }
    }
}
