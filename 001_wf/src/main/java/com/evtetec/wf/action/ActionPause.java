package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程暂停
 * 
 */
public class ActionPause extends BaseAction implements ICustomAction {
    
    /**
     * Stays null unless managerAction ran, which steers actionForTask to its fallback.
     */
    private List<DBTrack> tracklst ;
    @Override
    public boolean execute(ITaskNode curTaskNode) {
        IRunUser curUser = getCurUser();
        boolean isManager = curUser.isManager();
        // The success text is set first and is overwritten by any refusing branch.
        msg = pubInfo.getInfo("Pause_Msg0002", "暂停流程成功");
        if (isnewdoc < 2) {
            result = 9;
            msg = pubInfo.getInfo("Pause_Msg0003", "当前流程处于起草状态，无法暂停");
        }
        else if (isManager) {
            managerAction();
        }
        else
        {
            authorAction();
        }
        // The current auth map is cleared in every outcome, refusals included.
        runningdata.setCurAuthToMap(null);
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        // Returns true even when refused; callers read the outcome from the result code, 9 for a
        // refusal.
        return true;
    }

    private void authorAction() {
        DBTrack curTrack = getCurTrack();
		if (170 == curTrack.getFlowstatus())
		{
			result = 9;
	        msg = pubInfo.getInfo("Pause_Msg0004", "结束节点，无法暂停.");
	        return;
		}
        else if (180 == curTrack.getFlowstatus())
        {
			result = 9;
	        msg = pubInfo.getInfo("Pause_Msg0005", "流程已经终止或者已结束,无法暂停");
	        return;
		
        }
        else if (150 == curTrack.getFlowstatus())
        {
			result = 9;
	        msg = pubInfo.getInfo("Pause_Msg0006", "撤销状态下不能暂停.");
	        return;
        }

        String timerType = "";
        // The same action toggles: a track already at 140 is restored to the status saved for it
        // under 140 in the track JSON.
        if (140 == curTrack.getFlowstatus()) {
            paraBean.setActionname(pubInfo.getInfo("Action_Msg0010", "恢复"));

            runningdata.putMsgToConsole("[msg]pause operator: node is pause,change restore.");

            runningdata.setFunname("Restore");

            curTrack.setFlowstatus(getCurTrack()._getTrackJson().getOldStatus(140));

            msg = pubInfo.getInfo("Pause_Msg0007", "暂停恢复成功");
            
            memoBuffer.append(pubInfo.getInfo("Pause_Msg0009", "分支暂停恢复"));
            timerType = "restore";
        }
        else {
            runningdata.putMsgToConsole("[msg]pause operator: node is pause.");

            runningdata.setFunname("Pause");
            setActionname("Pause_Msg0001","暂停");

            // The previous status is saved before it is overwritten with 140, so a later restore
            // can read it back.
            runningdata.setOldStatus(curTrack.getId(), 140, curTrack.getFlowstatus());

            curTrack.setFlowstatus(140);
            
            memoBuffer.append(pubInfo.getInfo("Pause_Msg0008", "分支暂停"));
           
            timerType = "cancel";
        }
        
        //记录当前分支待办的状态变更
        List<DBTodo> list = getListTodoByTrackid(curTrack.getId());
        if (list != null && !list.isEmpty()) {
	        int n = list.size();
	        for (int i=0;i<n;i++) {
	        	DBTodo todoItem = list.get(i);
	        	DBChgTodo todo = new DBChgTodo();
				todo.setTrackid(todoItem.getTrackid());
				todo.setNodeid(todoItem.getNodeid());
	        	todo.setStatus(todoItem.getStatus());
	        	todo.setAuthId(todoItem.getAuthId());
	        	todo.setSubjectionId(todoItem.getSubjectionId());
	        	todo._setTrackstatus(String.valueOf(curTrack.getFlowstatus()));
	        	todo._setDotime(DateUtil.getNow());
	        	todoLst.add(todo);
	        }
        }
        runningdata.setUpdateTask(true);
        // Result 0 is set only after the status change has been made.
        result =  0;
        ac.dowithTimer(timerType, getCurNodeType(), runningdata,getIdentifier());
    }

	private void managerAction() {
        //获取所有未结束的分支
         tracklst=  runningdata.getAllTrackBeforeEndByWorkid(getWorkid());

        //判断当前节点的状态是否是撤销或者已经结束等。
        int check = checkTrackIsCancel();
        // Any track at 150 blocks the whole action, even when other tracks are still running.
        if (check == 1) {
            result = 9;
            msg = pubInfo.getInfo("Pause_Msg0006", "撤销状态下不能暂停.");
        }
        else if (check == 2) {
            result = 9;
            msg = pubInfo.getInfo("Pause_Msg0005", "流程已终止或者已结束,无法暂停");
        }
        else {
        	DBTrack curTrack = getCurTrack();
        	
        	Map<String,String> statusMap = new HashMap<String,String>();
            // Whether to pause or restore is decided by the current track's status alone, then
            // applied to every track.
            if (140 == curTrack.getFlowstatus()) {
                paraBean.setActionname(pubInfo.getInfo("Action_Msg0010", "恢复"));

                runningdata.putMsgToConsole("[msg]pause operator: node is pause,change restore.");

                runningdata.setFunname("Restore");

                IFlowInfo  flowInfo  = runningdata.getInstanceDefinition().getFlowinfo();
                int n = tracklst.size();
                for (int i=0;i<n;i++) {
                	DBTrack track = tracklst.get(i);
                    // Only tracks at 140 are restored; the others keep their status and are left
                    // out of statusMap.
                    if (140 == track.getFlowstatus()) {
                		track.setFlowstatus(runningdata.getTrackOldStatusForCancelRestore(track.getId(),track.getFlowstatus()));
                		// curTrack is set from the list entry so the current track carries the new
                		// status; other tracks are marked with funname "Restore" instead.
                		if (curTrack.getId().equals(track.getId())) {
                			//只有当前分支需要curTrack也更新流程状态，其他分支不用。
                        	curTrack.setFlowstatus(track.getFlowstatus());
                		} else {
                			track.setFunname("Restore");
                		}
                		String nodeid = track.getNodeid();
                        IFlowNode  xmlNode = flowInfo.getNodeById(nodeid);
                		ac.dowithTimer("restore", xmlNode.getNodetype(), nodeid,track.getId(), runningdata,getIdentifier());
                		statusMap.put(track.getId(), String.valueOf(track.getFlowstatus()));
                    }
                }
                msg = pubInfo.getInfo("Pause_Msg0007", "暂停恢复成功");

                memoBuffer.append(pubInfo.getInfo("Pause_Msg0011", "流程暂停恢复"));
            }
            else {
            	runningdata.putMsgToConsole("[msg]pause operator: node is pause.");
            	
	            runningdata.setFunname("Pause");
	            setActionname("Pause_Msg0001", "暂停");

                memoBuffer.append(pubInfo.getInfo("Pause_Msg0010", "流程暂停"));
	            //所有状态下的分支状态都统一改为暂停。
	            IFlowInfo  flowInfo  = runningdata.getInstanceDefinition().getFlowinfo();
	            int n = tracklst.size();
	            for (int i=0;i<n;i++) {
	                DBTrack track = tracklst.get(i);
	                // Tracks already at 140 are skipped. Example: with T1 at another status and T2
	                // at 140, only T1 is set to 140, stored in statusMap and gets a timer call.
	                if (140 != track.getFlowstatus()) {
	                    runningdata.setOldStatus(track.getId(),140,track.getFlowstatus());
	                    track.setFlowstatus(140);
                        if (curTrack.getId().equals(track.getId())) {
                        	curTrack.setFlowstatus(track.getFlowstatus());
                		} else {
                			track.setFunname("Pause");
                		}
	                    String nodeid = track.getNodeid();
                        IFlowNode  xmlNode = flowInfo.getNodeById(nodeid);
                        ac.dowithTimer("cancel", xmlNode.getNodetype(), nodeid,track.getId(), runningdata,getIdentifier());
	                    statusMap.put(track.getId(), String.valueOf(track.getFlowstatus()));
	                }
	            }
            	
            }
            
            runningdata.setUpdateTask(true);

          //记录各分支待办的状态变更
            List<DBTodo> list = getListTodoByWorkid(getWorkid());
            
            if (list != null && !list.isEmpty()) {
    	        int n = list.size();
    	        for (int i=0;i<n;i++) {
    	        	DBTodo todoItem = list.get(i);
    	        	String status = statusMap.get(todoItem.getTrackid());
    	        	if (status == null || "".equals(status)) {//如果为空 则不是此次的暂停操作的分支 不处理
    	        		continue;
    	        	}
    	        	DBChgTodo todo = new DBChgTodo();
    				todo.setTrackid(todoItem.getTrackid());
    				todo.setNodeid(todoItem.getNodeid());
	            	todo.setStatus(todoItem.getStatus());
	            	todo.setAuthId(todoItem.getAuthId());
	            	todo.setSubjectionId(todoItem.getSubjectionId());
	            	todo._setTrackstatus(status);//获取各自的分支状态
	            	todo._setDotime(DateUtil.getNow());
	            	todoLst.add(todo);
    	        }
            }

        }
    }

    /**
     * 检查所有分支是否是撤销或者已结束分支.
     * 
     * @return 0,表示无其他撤销的分支 1,表示有撤销的分支. 2,已结束或者全部结束
     */
    private int checkTrackIsCancel() {
        // isEnd starts true, so an empty track list also returns 2.
        boolean isEnd = true;
        int n = tracklst.size();
        for (int i=0;i<n;i++) {
        	DBTrack track = tracklst.get(i);
            int flowstatus = track.getFlowstatus();
            // The first track at 150 returns 1 at once, before any ended tracks are counted.
            if (flowstatus == 150) {
                return 1;
            }
            else if (flowstatus != 170 && flowstatus != 180) {
                isEnd = false;
            }
        }
        if (isEnd) {
            return 2;
        }
        return 0;
    }


    private List<DBTodo> getListTodoByTrackid(String trackid) {
        return DBTodo.getTodoListByTrackid(runningdata.getResultJson(), trackid, getIdentifier());
    }
    private List<DBTodo> getListTodoByWorkid(String workid) {
        return DBTodo.getTodoListByWorkid(runningdata.getResultJson(), workid, getIdentifier());
    }
    
    @Override
    public List<DBTrack> getAllOldTrack()
    {
    	// Returns null on the non-manager path, where tracklst is never filled.
    	return tracklst;
    }


    public Map<String, List<Object>> actionForTask() {
    	
    	 Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
    	 
         // After managerAction, one task object is built per unfinished track; otherwise the base
         // actionForTask fills the map.
         if (tracklst!=null&&!tracklst.isEmpty())
            {
         
            int n = tracklst.size();
    	        for (int i=0;i<n;i++) {
            DBTrack  track = tracklst.get(i);
            this.createTaskObj(null, track, saveMap,true,false);
        }
    	 }
            else
            {
            	
            	actionForTask(saveMap);
            }
    	 
         return saveMap;
    	
        
    }

	@Override
	public void cancelTrackAction(String trackids,List<DBWorkAuth> auths )
	{

	}

	@Override
	public Map<String, String> getCancelTrackAuthRuleMap()
	{
		return null;
	}

	@Override
	public void actionAfterSaveToDB() {
		if (isNotSaveToDB)
		{
			return ;
		}
		actionStartTodoThread();
	}

	public Map<String,List<Object>> actionBeforeSaveToDB() {
		 Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		 actionBefore(saveMap);
		 return saveMap;	
	}
	
	/**
	 * 改变当前处理人，分为分办的改变和多人同步创建的加签/前加签改变
	 * @param auths
	 * @return true，当前节点原样返回。
	 * 			false，根据返回的auths重新获取当前人并替换workauth表中记录。
	 */
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		// Always returns true, keeping the current node; send info is rebuilt only for a non-empty
		// list.
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
}
