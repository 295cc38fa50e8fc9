package com.evtetec.wf.api.mutual;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows how the exchange is called. The send side gets packaged data for each data source and work
 * ID, and marks every work ID as sent. It then passes these marks to deleteTmpMutualData, which
 * removes those queued rows. The receive side is only a stub that returns true.
 */
public class MutualExample {

	/**
	 * 互认程序发方法调用示例
	 */
	public static void sendDataExample(){
		Map<String,Map<String,Boolean>> actionMap = new HashMap<String,Map<String,Boolean>>();
		Map<String,Map<String,List<String>>> allmap = HZInstance.getInstance().getMutualData();
		for(String identifier : allmap.keySet()){
			Map<String,Boolean> actionMapOne = new HashMap<String,Boolean>();
			Map<String,List<String>> map = allmap.get(identifier);
			for(String workid : map.keySet()){
				// Index 0 holds business data and index 1 holds instance data, as getSendData
				// builds them.
				List<String> lst = map.get(workid);
				//获得业务数据
				lst.get(0);
				//获得流程数据
				lst.get(1);
				
				//组装业务表的语句，就绪之后返回true,无法组装或者获取业务处理的时候返回false
				
				//将构造的数据以文件的形式发送C#对接的服务器上
				//将文件传到C#以接口的形式
				
				actionMapOne.put(workid, true);
			}
			actionMap.put(identifier, actionMapOne);			
		}
		//返回处理的结果,false时案件ID进行回退
		Map<String,Boolean> result = HZInstance.getInstance().deleteTmpMutualData(actionMap);
		result.get("");  
	}
	
	/**
	 * 互认程序收方方法调用示例
	 * @return 返回false保存失败,true保存成功--整个事务处理失败
	 */
	public static boolean receiveDataExample(){
		String data = ""; 
		//获取业务数据、引擎数据
		//这里需要解析包含业务数据，
		
		//将业务数据、引擎数据传递给Engine的引擎进行数据保存
		
		return true;
	}
	
}
