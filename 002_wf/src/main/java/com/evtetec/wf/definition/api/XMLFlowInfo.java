/*
 * Keeps a workflow definition in XML together with the XML of its drawing, edits both documents in
 * place, and turns the whole definition into a JSONFlowInfo. Setters write straight into the
 * definition element that the parent class holds. Node wrappers are always given both the
 * definition and the drawing. New node ids come from a counter in maxNum that is kept in step with
 * the drawing's NodeNum attribute, and there is a single start node with the fixed id "Start". The
 * JSON conversion runs in a fixed order: flow properties, then the drawing, then nodes, then rule
 * HTML, because node conversion reads entries that the drawing step has already created.
 */
package com.evtetec.wf.definition.api;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.impl.XmlControlImpl;
import com.evtetec.wf.definition.impl.XmlFlowInfoImpl;
import com.evtetec.wf.definition.json.JSONButton;
import com.evtetec.wf.definition.json.JSONControl;
import com.evtetec.wf.definition.json.JSONEvent;
import com.evtetec.wf.definition.json.JSONException;
import com.evtetec.wf.definition.json.JSONFlowForm;
import com.evtetec.wf.definition.json.JSONFlowInfo;
import com.evtetec.wf.definition.json.JSONFlowVar;
import com.evtetec.wf.definition.json.JSONMap;
import com.evtetec.wf.definition.json.JSONNode;
import com.evtetec.wf.definition.json.JSONNodeForm;
import com.evtetec.wf.definition.json.JSONNodePara;
import com.evtetec.wf.definition.json.JSONRelation;
import com.evtetec.wf.definition.json.JSONRouter;
import com.evtetec.wf.definition.json.JSONSubflow;
import com.evtetec.wf.definition.json.JSONUser;
import com.evtetec.wf.definition.json.map.JsonMapLine;
import com.evtetec.wf.definition.json.map.JsonMapNode;
import com.evtetec.wf.definition.json.map.JsonMapSwimlane;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.info.IFlowForm;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.pub.node.INodePara;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程XML描述文件处理
 *
 */
public class XMLFlowInfo extends XmlFlowInfoImpl{

	/**
	 * 图形文件XML
	 */
	private HZElement MapXML;
	/**
	 * Highest number used in a non-start node id. getAllNodes recomputes it, and getNewNode raises
	 * it and writes it back to the drawing's NodeNum attribute.
	 */
	private int maxNum=0;
	/**
	 * Becomes true once a start-type node is seen by getAllNodes or created by getNewNode.
	 * getNewNode then refuses to create a second start node.
	 */
	private boolean isStart=false;
	
	/**
	 * The drawing is read from the definition's MapXML child, so both documents come from one
	 * source unless setMapXML replaces the drawing later.
	 */
	public XMLFlowInfo(HZElement XML) {
		super(XML);
		MapXML=XMLParseUtil.getElement(XML,"MapXML");
	}
	
	/**
	 * 设置图形文件XML
	 * @param mapXML
	 */
	public void setMapXML(HZElement mapXML){
		this.MapXML=mapXML;
	}
	
	/**
	 * 设置流程id
	 */
	public void setId(String id) {
		// The id is written as an attribute of the root element, while the other flow fields below
		// are text under TypeDeclarations.
		XMLParseUtil.setAttribute(getXML(), "id", id);
	}

	public void setVersion(int version) {
		// The integer is stored as text, for example 3 becomes "3".
		XMLParseUtil.setText(getXML(), "TypeDeclarations/Version", version+"");
	}

	public void setFlowid(String flowid) {
		XMLParseUtil.setText(getXML(), "TypeDeclarations/FlowID", flowid);
	}

	public void setFlowname(String flowname) {
		XMLParseUtil.setText(getXML(), "TypeDeclarations/FlowName", flowname);
	}

	/**
	 * The type name goes in as element text and its identifier as the ID attribute of the same
	 * Type element.
	 */
	public void setFlowType(String flowType, String flowTypeId) {
		XMLParseUtil.setText(getXML(), "TypeDeclarations/Type", flowType);
		XMLParseUtil.setAttribute(getXML(), "TypeDeclarations/Type","ID",flowTypeId);
	}

	public void setMemo(String memo) {
		XMLParseUtil.setText(getXML(), "TypeDeclarations/Memo", memo);
	}

	public void setActive(boolean Active) {
		// The flag is stored as "1" for true and "0" for false.
		XMLParseUtil.setAttribute(getXML(), "ActiveFlag", Active?"1":"0");
	}

	public void setActivitySet(String flag) {
		XMLParseUtil.setAttribute(getXML(), "TypeDeclarations/ActivitySet", "Flag", flag);
	}

	/**
	 * 获取FormID匹配的表单
	 * 如果没有匹配的表单则新增一个表单并返回该表单
	 * 如果formid为空则生成1个唯一标识作为表单ID的值
	 * @param formid 表单ID
	 * @return IFlowForm
	 */
	@Override
	public IFlowForm getFlowForm(String formid) {
		// Looks up an existing form first. The branch below only runs when the parent finds no
		// form with this id.
		IFlowForm form=super.getFlowForm(formid);
		if(form==null){
			// A null or empty id is replaced with a generated unique id, so the new Form element
			// always has a non-empty ID.
			if(formid==null || formid.length()==0 ) formid= UUIDFun.getUnid();
			
			HZElement formXML=XMLParseUtil.getElement(getXML(), "TypeDeclarations/Forms");
			HZElement newXML=XMLParseUtil.convertStringToXML("<Form/>");
			XMLParseUtil.setAttribute(newXML, "ID", formid);
			XMLParseUtil.setAttribute(newXML, "Name", "表单");
			// The default name is overwritten only for the id "FlowTrack". Every other id keeps
			// the generic form name.
			if(formid.equals("FlowTrack")){
				XMLParseUtil.setAttribute(newXML, "Name", "流程跟踪");
			}
			// The new element is appended to the Forms container before it is wrapped, so later
			// lookups through the parent class can find it.
			XMLParseUtil.addElement(formXML, newXML);
			form=new XMLFlowForm(newXML);
		}
		return form;
	}

	/**
	 * 删除一个表单
	 * @param formid
	 * @return 是否删除成功
	 */
	public boolean delFlowForm(String formid) {
		HZElement formXML=XMLParseUtil.getElement(getXML(), "TypeDeclarations/Forms/Form","ID", formid);
		// A form that does not exist counts as deleted, so callers get true. Otherwise the result
		// of the removal is returned.
		if(formXML==null) return true;
		return XMLParseUtil.remove(formXML);
	}

	public void setManager(String role) {
		XMLParseUtil.setText(getXML(), "TypeDeclarations/Participants/Manager/Role", role);
	}

	public void setManagerStart(boolean flag) {
		// Stored as "1" or "0" on the Manager element's Startup attribute.
		XMLParseUtil.setAttribute(getXML(), "TypeDeclarations/Participants/Manager", "Startup", flag?"1":"0");
	}

	/**
	 * The list is read by position and must hold at least four entries: person, department, group
	 * and role, in that order. A shorter list throws IndexOutOfBoundsException.
	 */
	public void setReader(List<String> para) {
		HZElement readerXML=XMLParseUtil.getElement(getXML(), "TypeDeclarations/Participants/Reader");
		XMLParseUtil.setText(readerXML, "Person", para.get(0));
		XMLParseUtil.setText(readerXML, "Dept", para.get(1));
		XMLParseUtil.setText(readerXML, "Group", para.get(2));
		XMLParseUtil.setText(readerXML, "Role", para.get(3));
	}

	public void setReaderMsg(String flag) {
		XMLParseUtil.setAttribute(getXML(), "TypeDeclarations/Participants/Reader", "MsgFlag", flag);
	}
	
	/**
	 * 返回流程所有节点
	 */
	@Override
	public List<IFlowNode> getAllNodes() {
		// Every call rebuilds the wrapper list and recounts maxNum from zero, so the counter
		// always reflects the current document.
		List<HZElement> nodesXML= XMLParseUtil.getElementList(getXML(), "WorkflowProcesses");
		List<IFlowNode> nodes=new ArrayList<IFlowNode>();
		maxNum=0;
		int n=nodesXML.size();
		for(int i=0;i<n;i++){
			HZElement nodeXML=nodesXML.get(i);
			XMLNode node=new XMLNode(nodeXML);
			// The Type attribute must be an integer string. A missing or non-numeric value throws
			// NumberFormatException.
			int type=Integer.parseInt(XMLParseUtil.getAttribute(nodeXML, "Type"));
			node.setMapXML(MapXML);
			node.setAllXML(getXML());
			// Start-type nodes, those with a type below Max_Start, only set the flag. Every other
			// node adds one to the count.
			if(type<NodeTypeEnum.Max_Start) isStart=true;
			else maxNum++;
			nodes.add(node);
		}
		// The count is then raised to the drawing's NodeNum when that is larger. For example,
		// three non-start nodes with NodeNum="5" leave maxNum at 5, so the next new node gets
		// number 6 and ids already used and later deleted are not reused.
		int nodeNum=Integer.parseInt(XMLParseUtil.getAttribute("0", MapXML, "NodeNum"));
		if(nodeNum>maxNum) maxNum=nodeNum;
		return nodes;
	}

	/**
	 * 根据节点ID返回相关节点描述
	 */
	@Override
	public IFlowNode getNodeById(String nodeid) {
		// Searches only WorkflowProcess elements whose ID attribute matches, and returns null when
		// none does.
		HZElement nodeXML=XMLParseUtil.getElement(getXML(), "WorkflowProcesses/WorkflowProcess", "ID", nodeid);
		if(nodeXML==null) return null;
		XMLNode node=new XMLNode(nodeXML);
		// The wrapper gets both documents, the same as in getAllNodes.
		node.setMapXML(MapXML);
		node.setAllXML(getXML());
		return node;
	}
	
	/**
	 * 获取新的节点（只创建一个节点，并不连接　）
	 */
	public IFlowNode getNewNode(String name, int type) {
		// Creates the node from the shared blank node template.
		return getNewNode(name,type,XMLTemplate.getInstance().getNewNodeXML());
	}
	
	/**
	 * 得到一个节点的复制
	 * @param node 原节点
	 */
	@Override
	public IFlowNode getCopyNode(Object node, String name){
		// The argument must be an XMLNode. Its full XML serves as the template, so the copy keeps
		// the original's settings but gets a fresh id and the given name.
		XMLNode tNode=(XMLNode) node;
		int type=tNode.getNodetype();
		return getNewNode(name,type,tNode.getDataString());
	}
	
	private IFlowNode getNewNode(String name, int type, String xml) {
		String id="";
		// A start-type node always gets the id "Start". If one already exists, null is returned
		// and nothing is added.
		if(type<NodeTypeEnum.Max_Start){
			if(isStart) return null;
			else {
				isStart=true;
				id="Start";
			}
		}else{
			// A zero counter triggers a full recount first. Without it, the first node created in
			// a session could reuse a number already present in the document.
			if(maxNum==0) getAllNodes();	//统计现有节点数，用于生成节点ID
			// The id is the type prefix followed by the incremented counter. For example, with
			// maxNum 5 the node gets prefix+"6", and NodeNum in the drawing becomes "6".
			id=getNodePreFix(type)+(++maxNum);
			XMLParseUtil.setAttribute(MapXML,"NodeNum", ""+maxNum+"");
		}
		HZElement nodeXML=XMLParseUtil.convertStringToXML(xml);
		XMLParseUtil.setAttribute(nodeXML, "ID", id);
		XMLParseUtil.setAttribute(nodeXML, "Type", ""+type+"");
		XMLParseUtil.setAttribute(nodeXML, "Name", name);
		// Outgoing routers are removed so that a copied node starts with no connections, as
		// getNewNode promises.
		XMLParseUtil.removeNode(nodeXML, "Transitions/ToRouter");//清理掉多余的工作分路
		// A start node loses its Reader and SecondAuthor participants, and a node whose id
		// contains "End" loses Author and SecondAuthor.
		if(id.equals("Start")) {
			XMLParseUtil.removeNode(nodeXML, "Participants/Reader");
			XMLParseUtil.removeNode(nodeXML, "Participants/SecondAuthor");
		}else if(id.indexOf("End")!=-1){
			XMLParseUtil.removeNode(nodeXML, "Participants/Author");
			XMLParseUtil.removeNode(nodeXML, "Participants/SecondAuthor");
		}
		XMLNode node=new XMLNode(nodeXML);
		node.setAllXML(getXML());
		node.setMapXML(MapXML);
		HZElement parentXML=XMLParseUtil.getElement(getXML(),"WorkflowProcesses");
		// The node is appended under WorkflowProcesses only after its id, type and name are set.
		// It becomes part of the definition at this point.
		XMLParseUtil.addElement(parentXML, nodeXML);
		
		return node;
	}
	
	private String getNodePreFix(int nodetype){
		return NodeTypeEnum.getNodePreFix(nodetype);
	}

	/**
	 * 删除一个节点
	 */
	@Override
	public void deleteNodeById(String nodeid) {
		//删除图形中的节点
		HZElement nXML=XMLParseUtil.getElement(MapXML,"node","ID", nodeid);
		// The drawing entry is removed first, so a node missing from the definition is still
		// cleared from the drawing.
		if(nXML!=null) XMLParseUtil.removeNode(MapXML, nXML);
		//删除本节点
		HZElement nodeXML=XMLParseUtil.getElement(getXML(),"WorkflowProcesses/WorkflowProcess","ID", nodeid);
		// Returns quietly when the definition holds no node with this id.
		if(nodeXML==null) return;
		XMLParseUtil.remove(nodeXML);
	}

	@Override
	public String getMapStr() {
		return MapXML.asXML();
	}

	/**
	 * 返回流程的所有内容JSON对像
	 */
	public JSONFlowInfo chgXmlToJson() {
		// Builds the JSON definition from an empty object and fills it step by step, reading all
		// data from the current XML.
		JSONFlowInfo flowInfo=new JSONFlowInfo(new JSONObject());
		//复制流程基本属性
		setFlowProperties(flowInfo);
		//复制图形数据
		JSONMap jsonMap=flowInfo.getJsonMap();
		// The drawing takes its flow id from the properties copied just above, so this must follow
		// setFlowProperties.
		jsonMap.setFlowid(flowInfo.getFlowid());
		// The drawing must be converted before the node loop, because subflow handling and router
		// conversion read this jsonMap.
		chgMap(jsonMap);
		//复制节点
		for(IFlowNode flowNode:getAllNodes()){
			XMLNode node=(XMLNode) flowNode;
			String nodeid=node.getNodeid();
			// Each node gets a JSON entry keyed by its XML id. All further fields of the node are
			// copied onto this entry.
			JSONNode jsonNode= (JSONNode) flowInfo.addNewNode(nodeid);
			jsonNode.setNodeid(nodeid);
			jsonNode.setNodename(node.getNodename());
			jsonNode.setNodetype(node.getNodetype());
			jsonNode.setNextSelectType(node.getNextSelectType());
			jsonNode.setNodeClassName(node.getNodeClassName());
			jsonNode.setEntryRuleClassName(node.getEntryRulesClassName());
			// Rule scripts are stored URL-encoded. They are decoded here, together with their
			// readable text, only when a script is present.
			if(!node.getEntryRulesStrpit().equals("")){
				jsonNode.setEntryRulesScript(node.getEntryRulesId(),decodeRule(node.getEntryRulesStrpit()),decodeRule(node.getEntryRulesCN()));
			}
			
			jsonNode.setLeaveRulesClassName(node.getLeaveRulesClassName());
			if(!node.getLeaveRulesScript().equals("")){
				jsonNode.setLeaveRulesScript(node.getLeaveRulesId(),decodeRule(node.getLeaveRulesScript()),decodeRule(node.getLeaveRulesCN()));
			}
			jsonNode.setNodeLimit(node.getNodeLimit());
			jsonNode.setNodeMemo(node.getNodeMemo());
			jsonNode.setRejectOtherBranch(node.getRejectOtherBranch());
			
			//开始触发模式
			int startModeType=Integer.parseInt(node.getStartModeType());
			jsonNode.setStartModeType(startModeType);
			switch(startModeType){
			case 1://时间触发
				jsonNode.setStartModeTimeDate(node.getStartModeTimeDate());
				jsonNode.setStartModeTimeCycle(node.getStartModeTimeCycle());
				// Booleans become 1 or 0 in the JSON, here and in the later flag fields.
				jsonNode.setStartModeRetry(node.getStartModeRetry()==true ? 1:0);
				jsonNode.setStartModeNum(node.getStartModeNum());
				jsonNode.setStartModeClass(node.getStartModeClass());
				break;
			case 2://消息触发
				jsonNode.setStartModeTriggerMessageType(node.getStartModeTriggerMessageType());
				jsonNode.setStartModeTriggerMessageFrom(node.getStartModeTriggerMessageFrom());
				jsonNode.setStartModeTriggerMessageID(node.getStartModeTriggerMessageID());
				jsonNode.setStartModeTriggerMessageName(node.getStartModeTriggerMessageName());
				jsonNode.setStartModeTriggerMessageTo(node.getStartModeTriggerMessageTo());
				jsonNode.setStartModeTriggerMessagePara(node.getStartModeTriggerMessagePara());
				jsonNode.setStartModeTriggerMessageClass(node.getStartModeTriggerMessageClass());
				break;
			case 3://信号触发
				jsonNode.setStartModeSignalPara(node.getEventFlowVar());
				jsonNode.setStartModeSignalClass(node.getEventClassName());
				break;
			}
			//特殊节点属性
			setNodeSpcial(jsonNode, node);
			
			//参与人员可变
			for(INodeAuthUser iuser:node.getParticipantsUserList()){
				XMLUser auth=(XMLUser)iuser;
				String authId=auth.getAuthName();
				JSONUser user=(JSONUser)jsonNode.getParticipantsUserAdd(authId);
	
				user.setAuthName(authId);
				user.setAuthCnName(auth.getAuthCnName());
				user.setPerson(auth.getPerson());
				user.setDept(auth.getDept());
				user.setGroup(auth.getGroup());
				user.setPosition(auth.getPosition());
				user.setFormField(auth.getFormField());
				user.setFormFieldUnion(auth.getFormFieldUnion());
				user.setFlowVar(auth.getFlowVar());
				user.setFlowVarUnion(auth.getFlowVardUnion());
				user.setRuleScript(auth.getRuleId(),decodeRule(auth.getRuleScript()), decodeRule(auth.getRuleCN()));
				List<JSONRelation> relations=new ArrayList<JSONRelation>();
				for(IUserRelation relation:auth.getAllRelations()){
					JSONRelation relationJson=new JSONRelation(new JSONObject());
					relationJson.setBase(relation.getBase());
					relationJson.setBaseNode(relation.getBaseNode());
					relationJson.setRelation(relation.getRelation());
					relationJson.setGatherType(relation.getGatherType());
					relationJson.setTargetRange(relation.getTargetRange());
					relations.add(relationJson);
				}
				// Relations are set only when at least one exists, so users without relations
				// carry no relation list.
				if(!relations.isEmpty()){
					user.setAllRelations(relations);
				}
				//附加属性
				user.setCustome(auth.getCustome());
				user.setCustome_Active(auth.getCustome_Active()==true?1:0);
				user.setCustome_ClassName(auth.getCustome_ClassName());
				user.setSendMsgFlag(auth.getSendMsgFlag());
				user.setControlAttribute(auth.getControlAttribute());
				user.setNodeForPassNodeUser(auth.getNodeForPassNodeUser());
			}
			//操作权限可变
			String[] auths=getParticipantTypes().split(";");
			for(String auth:auths){
				INodeControl control=node.getParticipantsControl(auth+"_DO");
				if(control!=null){
					JSONControl controlJson=(JSONControl) jsonNode.addNewControl(auth);
					controlJson.setAuthId(auth);
					controlJson.setAllowGetBackNode(control.getAllowGetBackNode());
					controlJson.setAllowRejectNode(control.getAllowRejectNode());
					//控制默认显示表单
					controlJson.setDefaultShowFormID(control.getDefaultShowFormID());
					List<JSONButton> buttons=new ArrayList<JSONButton>();
					// Buttons whose id is null or empty are dropped. The rest are copied in order
					// into a fresh list.
					for(INodeButton button:((XmlControlImpl)control).getButton()){
						JSONButton btnJson=new JSONButton(new JSONObject());
						String btnId=button.getButtonId();
						if(btnId==null || btnId.equals("")) continue;
						btnJson.setButtonId(button.getButtonId());
						btnJson.setButtonName(button.getButtonName());
						btnJson.setButtonReName(button.getButtonReName());
						btnJson.setImplClass(button.getImplClass());
						buttons.add(btnJson);
					}
					controlJson.setButton(buttons);
					int sort=0;
					// Node forms are numbered 0, 1, 2 and so on in the order the control returns
					// them, which gives the JSON sort order.
					for(INodeForm form:((XmlControlImpl)control).getAllNodeForms()){
						String formid=form.getFormid();
						JSONNodeForm formJson=controlJson.getNodeForm(formid);
						formJson.setFormid(formid);
						formJson.setSort(sort++);
						formJson.setRealFormid(form.getRealFormid());
						formJson.setFormButton(form.getFormButton());
					}
				}
			}
			//节点事件
			for(INodeEvent event:node.getAllEvents()){
				// Events are keyed by their do type. The event's own id is stored as a separate
				// field.
				String eventid=event.getDoType();
				JSONEvent eventJson= (JSONEvent) jsonNode.getNodeEvent(eventid);
				eventJson.setEventid(event.getEventid());
				eventJson.setEventname(event.getEventname());
				eventJson.setDoType(event.getDoType());
				eventJson.setScript(event.getScript());
			}
			//子流程
			List<INodeSubflow> subs=node.getSubFlowList();
			// Subflow flags and lists are written only when the node has subflows.
			if(!subs.isEmpty()){
				jsonNode.setSubFlowMuilt(node.getSubFlowMuilt()==true?1:0);
				jsonNode.setSubFlowWait(node.getSubFlowWait()==true?1:0);
				List<INodeSubflow> subflows=new ArrayList<INodeSubflow>();
				JSONObject subflow=new JSONObject();
				for(INodeSubflow sub:subs){
					JSONSubflow  flowJson= new JSONSubflow(new JSONObject());
					flowJson.setSubFlowId(sub.getSubFlowId());
					flowJson.setSubFlowName(sub.getSubFlowName());
					flowJson.setSubFlowPara(sub.getSubFlowParaList());
					subflows.add(flowJson);
					// An id-to-name map of the subflows is also attached to this node's drawing
					// entry. That entry must exist in jsonMap under the same node id.
					subflow.put(flowJson.getSubFlowId(), flowJson.getSubFlowName());
				}
				jsonNode.setSubFlowList(subflows);
				
				JsonMapNode mapNode=jsonMap.getNodeById(nodeid);
				mapNode.setSubflow(subflow);
			}

			List<INodeException> exceptions=new ArrayList<INodeException>();
			// Exceptions and node parameters are copied item by item and set only when their lists
			// are not empty.
			for(INodeException exception:node.getExceptions()){
				JSONException exceptionJson=new JSONException(new JSONObject());
				exceptionJson.setExceptionCode(exception.getExceptionCode());
				exceptionJson.setExceptionDeal(exception.getExceptionDeal());
				exceptionJson.setExceptionDealType(exception.getExceptionDealType());
				exceptionJson.setExceptionMsg(exception.getExceptionMsg());
				exceptionJson.setExceptionName(exception.getExceptionName());
				exceptionJson.setExceptionSendUser(exception.getExceptionSendUser());
				exceptions.add(exceptionJson);
			}
			if(!exceptions.isEmpty()){
				jsonNode.setExceptions(exceptions);
			}
			
			List<INodePara> paras=new  ArrayList<INodePara> ();
			for(INodePara para:node.getAllNodePara()){
				JSONNodePara paraJson=new JSONNodePara(new JSONObject());
				paraJson.setParaId(para.getParaId());
				paraJson.setParaName(para.getParaName());
				paraJson.setInitialValue(para.getInitialValue());
				paras.add(paraJson);
			}
			if(!paras.isEmpty()){
				jsonNode.setAllNodePara(paras);
			}
			
			//复制点流出分支
			List<INodeRouter> routers=new ArrayList<INodeRouter>();
			// Each outgoing router is copied with a reference to the converted drawing.
			for(INodeRouter router:node.getAllToRouters()){
				String routerId=router.getRouterid();
				JSONRouter routerJson=new JSONRouter(new JSONObject());
					routerJson.setJsonMap(jsonMap);
					routerJson.setRouterid(routerId);
					routerJson.setRoutername(router.getRoutername());
					routerJson.setNodeid(router.getNodeid());
					routerJson.setNodename(router.getNodename());
					routerJson.setSortnum(router.getSortnum());
					routerJson.setCondition(router.getCondition());
					routerJson.setBCondition(router.getBCondition());
					routerJson.setExecutions(router.getExecutions());
					routerJson.setIncludes(router.getIncludes());
					routerJson.setNodetype(router.getNodetype());
					routerJson.setRuleClassName(router.getRuleClassName());
					String script=router.getRuleScript();
					// A non-empty script requires the router to be an XMLToRouter, whose rule id
					// and readable text are decoded along with the script.
					if(!"".equals(script)){
						XMLToRouter xmlRouter=(XMLToRouter) router;
						routerJson.setRuleScript(xmlRouter.getRuleId(), decodeRule(script),decodeRule(xmlRouter.getRuleCN()));
					}
					routerJson.setMemo(router.getMemo());
				routers.add(routerJson);
			}
			if(!routers.isEmpty()){
				jsonNode.setAllRouters(routers);
			}
		}
		
		//复制规则
		JSONObject ruleJson=flowInfo.makeRuleForChgXmlToJson();
		// Each RuleHtml element adds an entry mapping its ID attribute to its text in the rule
		// object returned by makeRuleForChgXmlToJson.
		List<HZElement> rules=XMLParseUtil.getElementList(getXML(), "RuleHtml");
		if(rules!=null){
			for(int i=0,n=rules.size();i<n;i++){
				HZElement rule=rules.get(i);
				String id=XMLParseUtil.getAttribute(rule, "ID");
				String html=XMLParseUtil.getText(rule);
				ruleJson.put(id, html);
			}
		}
		return flowInfo;
	}

	
	/**
	 * Reverses URL encoding with UTF-8, so "a%3Db+c" becomes "a=b c". If the encoding is rejected,
	 * the stack trace is printed and an empty string is returned.
	 */
	private String decodeRule(String script) {
		try {
			return URLDecoder.decode(script,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 把流程中各种节点的属性转换为JSON格式
	 * @param jsonNode
	 * @param node
	 */
	private void setNodeSpcial(JSONNode jsonNode,XMLNode node){
		// Switches on the node type already copied to the JSON node. Types not listed here get no
		// extra fields.
		int nodetype=jsonNode.getNodetype();
		switch(nodetype){
		case NodeTypeEnum.Node_Multi_Single:
			jsonNode.setGrabFlag(node.getGrabFlag());
			break;
		case NodeTypeEnum.Node_Multi:
			jsonNode.setAsyn(node.getAsyn());
			jsonNode.setEditLock(node.getEditLock()==true?1:0);
			jsonNode.setDoPassType(node.getDoPassType());
			jsonNode.setDoPassParameter(node.getDoPassParameter());
			break;
		case NodeTypeEnum.Node_Merger:
			jsonNode.setMergerAllMaybeReachNode(node.isMergeAllMaybeReachNode()==true?1:0);
			jsonNode.setMergerLeaveType(node.getMergerLeaveType());
			jsonNode.setMergerLeaveParameter(node.getMergerLeaveParameter());
			jsonNode.setMergerActiveType(node.getMergerActiveType());
			jsonNode.setMergerActiveParameter(node.getMergerActiveParameter());
			jsonNode.setCancelOtherBranchAfterMergerActivated(node.cancelOtherBranchAfterMergerActivated()==true?1:0);
			jsonNode.setAllowSubmitAgainAfterMergerSubmitted(node.allowSubmitAgainAfterMergerSubmitted()==true?1:0);
			jsonNode.setAllowReSelectAuthorAfterReActive(node.allowReSelectAuthorAfterReActive()==true?1:0);
			break;
		case NodeTypeEnum.Node_Auto_Program:
			jsonNode.setRobotClassName(node.getRobotClassName());
			break;
		case NodeTypeEnum.Node_Progressively:
			jsonNode.setProgressivelyClassName(node.getProgressivelyClassName());
			break;
		// Both gateway types copy the class and the merge flags. The gateway rule is passed as
		// stored, without decodeRule, and only when it is not empty.
		case NodeTypeEnum.Node_GateWay_Split:
		case NodeTypeEnum.Node_GateWay_Merge:
			jsonNode.setGateWayClass(node.getGateWayClass());
			if(!node.getGateWayRule().equals("")){
				jsonNode.setGateWayRule(node.getGateWayId(),node.getGateWayRule(),node.getGateWayCN());
			}
			jsonNode.setCancelOtherBranchAfterMergerActivated(node.cancelOtherBranchAfterMergerActivated()==true?1:0);
			jsonNode.setAllowSubmitAgainAfterMergerSubmitted(node.allowSubmitAgainAfterMergerSubmitted()==true?1:0);
			break;
		case NodeTypeEnum.Node_Event_Intermediate:
			jsonNode.setEventClassName(node.getEventClassName());
			break;	
		// Timer events reuse the node's start-mode time fields under event names, just as message
		// events below reuse the start-mode message fields.
		case NodeTypeEnum.Node_Event_Timer:
			jsonNode.setEventTime(node.getStartModeTimeDate());
			jsonNode.setEventTimeCycle(node.getStartModeTimeCycle());
			jsonNode.setEventTimeRetry(node.getStartModeRetry()==true ? 1:0);
			jsonNode.setEventNum(node.getStartModeNum());
			jsonNode.setEventTimeClass(node.getStartModeClass());
			break;
		case NodeTypeEnum.Node_Event_Message:
			jsonNode.setEventTriggerMessageType(node.getStartModeTriggerMessageType());
			jsonNode.setEventTriggerMessageFrom(node.getStartModeTriggerMessageFrom());
			jsonNode.setEventTriggerMessageID(node.getStartModeTriggerMessageID());
			jsonNode.setEventTriggerMessageName(node.getStartModeTriggerMessageName());
			jsonNode.setEventTriggerMessageTo(node.getStartModeTriggerMessageTo());
			jsonNode.setEventTriggerMessagePara(node.getStartModeTriggerMessagePara());
			jsonNode.setEventTriggerMessageClass(node.getStartModeTriggerMessageClass());
			break;
		case NodeTypeEnum.Node_Event_Signal_Throw:
		case NodeTypeEnum.Node_Event_Signal_Catch:
			jsonNode.setEventSignalPara(node.getEventFlowVar());
			jsonNode.setEventSignalClass(node.getEventClassName());
			break;
		case NodeTypeEnum.Node_Mutual:
			jsonNode.setClusterClassName(node.getClusterClassName());
			jsonNode.setClusterUrl(node.getClusterUrl());
			jsonNode.setInteractiveClassName(node.getInteractiveClassName());
			break;
		}
	}
	
	/**
	 * 设置流程基本属性
	 * @param flowInfo
	 */
	private void setFlowProperties(JSONFlowInfo flowInfo) {
		// Copies the root id and the active flag first, then each flow form.
		flowInfo.setId(XMLParseUtil.getAttribute(getXML(), "id"));
		flowInfo.setActive(getActive());
		int i=0;
		for(IFlowForm form:getAllFlowForms()){
			String formid = form.getFormid();
			JSONFlowForm jsonFlowForm=flowInfo.getFlowForm(formid);
			jsonFlowForm.setFormid(formid);
			jsonFlowForm.setFlowname(form.getFormname());
			jsonFlowForm.setFormdata(form.getFormdata());
			jsonFlowForm.setFormgroup(form.getFormgroup());
			jsonFlowForm.setFormtype(form.getFormtype());
			jsonFlowForm.setIsMain(form.getIsmain()==true?1:0);
			jsonFlowForm.setTableid(form.getTableid());
			// Form sort numbers follow the order of getAllFlowForms, starting at 0.
			jsonFlowForm.setSort(i++);
			// The form version must be an integer string, or parseInt throws.
			jsonFlowForm.setVersion(Integer.parseInt(form.getVersion()));
		}
		List<JSONFlowVar> vars=new ArrayList<JSONFlowVar>();
		for(IFlowVar var:getAllVar()){
			JSONFlowVar jsonFlowVar=new JSONFlowVar(new JSONObject());
			jsonFlowVar.setVarId(var.getVarId());
			jsonFlowVar.setVarName(var.getVarName());
			jsonFlowVar.setVarType(var.getVarType());
			jsonFlowVar.setVarFrom(var.getVarFrom());
			jsonFlowVar.setLength(var.getLength());
			jsonFlowVar.setInitialValue(var.getInitialValue());
			jsonFlowVar.setDescription(var.getDescription());
			vars.add(jsonFlowVar);
		}
		// Flow variables are set only when at least one exists.
		if(!vars.isEmpty()){
			flowInfo.setAllVar(vars);
		}
		
		flowInfo.setCheckRoleClassName(getCheckRoleClassName());
		flowInfo.setCreated(XMLParseUtil.getText(getXML(), "TypeDeclarations/Created"));
		flowInfo.setCreator(XMLParseUtil.getText(getXML(), "TypeDeclarations/Vendor"));
		flowInfo.setFlowid(getFlowid());
		flowInfo.setFlowname(getFlowname());
		flowInfo.setFlowType(getFlowType());
		flowInfo.setFlowTypeName(getFlowTypeName());
		flowInfo.setLimitSet(getLimitSet());
		flowInfo.setMemo(getMemo());
		flowInfo.setModifier(XMLParseUtil.getText(getXML(), "TypeDeclarations/Update"));
		flowInfo.setOpenTodoFlag(getOpenTodoFlag());
		flowInfo.setParticipantAuth(getParticipantAuth());
		flowInfo.setParticipantIds(getParticipantTypes());
		flowInfo.setParticipantNames(getParticipantNames());
		flowInfo.setRelationRuleClassName(getRelationRuleClassName());
		flowInfo.setSaveLocal(getSaveLocal());
		flowInfo.setStartRuleClassName(getStartRuleClassName());
		flowInfo.setTrackLogClassName(getTrackLogClassName());
		// IsUpdateToDB must hold an integer string, or parseInt throws.
		flowInfo.setUpdateToDB(Integer.parseInt(XMLParseUtil.getText(getXML(), "TypeDeclarations/IsUpdateToDB")));
		flowInfo.setUpdate(XMLParseUtil.getText(getXML(), "TypeDeclarations/Modified"));
		
		JSONUser reader=new JSONUser(new JSONObject());
		reader.setAuthName("Reader");
		reader.setAuthCnName("读者");
		List<String> readerstr= getReader();
		// A non-empty reader list is read by position up to index 4, so it must hold at least five
		// entries. Those entries are person, department, group, role and position.
		if(readerstr.size()>0){
			reader.setPerson(readerstr.get(0));
			reader.setDept(readerstr.get(1));
			reader.setGroup(readerstr.get(2));
			reader.setRole(readerstr.get(3));
			reader.setPosition(readerstr.get(4));
		}
		reader.setSendMsgFlag(getReaderMsg());
		flowInfo.setUserReader(reader);
		flowInfo.setVersion(getVersion());
	}
	
	/**
	 * 图形元素以JSON格式返回
	 */
	private void chgMap(JSONMap jsonMap){
		// Node and line counters and the title come from the drawing wrapper. Nodes are then
		// converted before lines, because some lines copy their end points from nodes.
		XMLMap xmlMap=new XMLMap(MapXML);
		jsonMap.setLineNum(xmlMap.getLineNum());
		jsonMap.setNodeNum(xmlMap.getNodeNum());
		jsonMap.setFlowname(xmlMap.getTitle());
		//节点
		List<HZElement> nodes=xmlMap.getAllNodes();
		for(HZElement node:nodes){
			String nodeid=XMLParseUtil.getAttribute(node, "ID");
			JsonMapNode jsonMapNode=jsonMap.addNewNode(nodeid);
			jsonMapNode.setId(nodeid);
			jsonMapNode.setName(XMLParseUtil.getAttribute(node, "Name"));
			jsonMapNode.setNodeType(Integer.parseInt(XMLParseUtil.getAttribute(node, "Type")));
			// The sub attribute is read with "0" passed alongside it, and the result is parsed as
			// an integer.
			jsonMapNode.setSub(Integer.parseInt(XMLParseUtil.getAttribute("0", node, "sub")));
			// Coordinates may be decimal strings and are truncated to int by getInterFromString.
			jsonMapNode.setX(getInterFromString(XMLParseUtil.getAttribute(node, "x")));
			jsonMapNode.setY(getInterFromString(XMLParseUtil.getAttribute(node, "y")));
		}
		//连接
		for(HZElement line:xmlMap.getAllLines()){
			String lineid=XMLParseUtil.getAttribute(line, "ID");
			JsonMapLine jsonMapLine=jsonMap.addNewLine(lineid);
			jsonMapLine.setId(lineid);
			jsonMapLine.setName(XMLParseUtil.getAttribute(line, "Name"));
			jsonMapLine.setFrom(XMLParseUtil.getAttribute(line, "fromID"));
			jsonMapLine.setTo(XMLParseUtil.getAttribute(line, "toID"));
			String startNodeAP=XMLParseUtil.getAttribute(line, "startNodeAP");
			// Lines without a start anchor are type 1, and each stored coordinate is shifted by
			// 25. For example, x1="125.7" becomes 125 and then 100.
			if("".equals(startNodeAP)){
				jsonMapLine.setLineType(1);
				jsonMapLine.setX1(getInterFromString(XMLParseUtil.getAttribute(line, "x1"))-25);
				jsonMapLine.setY1(getInterFromString(XMLParseUtil.getAttribute(line, "y1"))-25);
				jsonMapLine.setX2(getInterFromString(XMLParseUtil.getAttribute(line, "x2"))-25);
				jsonMapLine.setY2(getInterFromString(XMLParseUtil.getAttribute(line, "y2"))-25);
			}else{
				// Anchored lines are type 2 and take their end points from the drawing entries of
				// the from and to nodes. Those nodes must already have been added above.
				jsonMapLine.setLineType(2);
				JsonMapNode from = jsonMap.getNodeById(jsonMapLine.getFrom());
				JsonMapNode to = jsonMap.getNodeById(jsonMapLine.getTo());
				jsonMapLine.setX1(from.getX());
				jsonMapLine.setY1(from.getY());
				jsonMapLine.setX2(to.getX());
				jsonMapLine.setY2(to.getY());
			}
		}
		//泳道
		HZElement swimXml=XMLParseUtil.getElement(MapXML,"ZND");
		if(swimXml!=null){
			JsonMapSwimlane jsonMapSwimlane = jsonMap.getSwimlane();
			jsonMapSwimlane.setId("swimlane");
			jsonMapSwimlane.setName(XMLParseUtil.getAttribute(swimXml, "name"));
			// A direction fx of 1 gives lane type 1, and any other integer gives type 2.
			int fx=Integer.parseInt(XMLParseUtil.getAttribute(swimXml, "fx"));
			jsonMapSwimlane.setLanetype(fx==1? 1:2);
			List<HZElement> rects=XMLParseUtil.getElements(swimXml, "rect");
			int size=rects.size();
			int[] width=new int[size];
			String[] name=new String[size];
			int k=0;
			for(HZElement rect:rects){
				// Each rect's rHeight is stored as the width of its lane, and lane names are kept
				// in the same rect order.
				width[k]=getInterFromString(XMLParseUtil.getAttribute(rect, "rHeight"));
				name[k++]=XMLParseUtil.getAttribute(rect, "name");
			}
			jsonMapSwimlane.setLanNum(size);
			jsonMapSwimlane.setLaneName(name);
			jsonMapSwimlane.setLaneWidth(width);
		}
	}
	
	private int getInterFromString(String text){
		// Parses the text as a double and truncates toward zero, so "12.9" gives 12 and "-3.9"
		// gives -3. Null or non-numeric text throws.
		return Double.valueOf(text).intValue();
	}

}
