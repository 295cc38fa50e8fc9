/*
 * Marks the current call as the "Recovery" action: execute sets the function name, action name,
 * submit flag "0" and a success message, and always returns true. The save hooks do no work:
 * actionBeforeSaveToDB returns an empty map, and the other hooks are empty or return null or
 * false.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBWorkAuth;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 恢复到运行库
 * 
 */
public class ActionRecovery extends BaseAction implements ICustomAction {
    
    @Override
    public boolean execute(ITaskNode curTaskNode) {
        runningdata.setFunname("Recovery");
        paraBean.setActionname(pubInfo.getInfo("Restore_Msg0002","恢复到运行库"));
        paraBean.setSubmitflag("0");
        msg = pubInfo.getInfo("Restore_Msg0003","恢复到运行库执行成功");
        runningdata.setBackMsg(msg);
        // result is not changed here, so whatever value it already holds is reported as the result
        // code.
        runningdata.setResultCode(result);
        return true;
    }



    /**
     * 实例已在打开前移回运行表(TaskWork),这里没有要另存的数据
     */
    @Override
    public Map<String,List<Object>> actionBeforeSaveToDB() {
	      return new LinkedHashMap<String,List<Object>>();

    }

    @Override
    public void actionAfterSaveToDB() {

    }

    @Override
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
        return false;
    }

    @Override
    public Map<String, List<Object>> actionForTask() {
        return null;
    }


    @Override
    public Map<String, String> getCancelTrackAuthRuleMap()
    {
        return null;
    }

    @Override
    public void cancelTrackAction(String cancelTrackid,List<DBWorkAuth> chgAuths )
    {

    }
}
