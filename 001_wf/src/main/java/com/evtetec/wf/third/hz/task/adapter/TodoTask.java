package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.wf.expand.impl.common.task.TodoTaskExe;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.Map;

public class TodoTask extends AbstractEntityTaskAdapter {

    public boolean execute() {
        JobBean bean;
        try {
            bean = getJobBean();
            //识别码
            String identifier = String.valueOf((Object) this.getValue("identifier"));
            if (StringUtilExtend.isNull(identifier)) {
                identifier = "system";
            }
            Map<String, String> para = new HashMap<String, String>();
            para.put("tmpid", String.valueOf((Object) this.getValue("tmpid")));
            // Reads the value again rather than reusing the defaulted variable, so this entry can
            // differ from the third argument.
            para.put("identifier", String.valueOf((Object) this.getValue("identifier")));

            return TodoTaskExe.getInstance().execute(bean, para, identifier);
        } catch (HorizonTaskException e) {
            e.printStackTrace();
            // A HorizonTaskException yields false after its stack trace is printed.
            return false;
        }
    }
}
