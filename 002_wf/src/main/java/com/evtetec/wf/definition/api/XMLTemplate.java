/*
 * Builds once, and then hands out, four XML skeleton strings for starting a new workflow
 * definition: a whole flow document, one process node, a node form-permission block and a router.
 * getInstance creates the single instance lazily with double-checked locking. The private
 * constructor assembles every string. The four getters return those fixed strings, so every caller
 * gets identical text, and the empty ID attributes in it have to be filled in after parsing.
 */
package com.evtetec.wf.definition.api;

public class XMLTemplate {
	/**
	 * Volatile is needed so that a thread which sees a non-null reference in the unlocked first
	 * check also sees the fields the constructor wrote; without it, double-checked locking could
	 * publish a partly built object.
	 */
	private static volatile XMLTemplate singleClass=null;
	/**
	 * Skeleton of one WorkflowProcess node; its six sections Author_DO through Creator_DO match,
	 * name for name, the six entries of the flow template's ParticipantAuth list.
	 */
	private String newNodeXML;
	/**
	 * Skeleton of a complete workflow document; ParticipantId, ParticipantName and ParticipantAuth
	 * are parallel semicolon lists of six entries each, where the nth entries belong together, for
	 * example Author, 主办 and Author_DO.
	 */
	private String newFlowXML;
	/**
	 * Form-permission block with an empty ID and empty field lists, built with the same inner
	 * structure as the FlowTrack forms inside the node template.
	 */
	private String newNodeFormXML;
	/**
	 * Router skeleton with empty ID, NodeID and NodeName; its Events, Relations and Author
	 * children are the elements XMLToRouter looks up by name.
	 */
	private String newRouterXML;
	
	public static XMLTemplate getInstance(){
		// The first check skips locking once the instance exists; the second check, inside the
		// lock, stops a thread that waited on the lock from building a second instance.
		if (singleClass==null) {
			synchronized (XMLTemplate.class) {
				if (singleClass==null) {
					singleClass = new XMLTemplate();
				}
			}
		}
		return singleClass;
	}

	/**
	 * Private so that getInstance is the only way to obtain an instance, and all four templates
	 * are built here exactly once.
	 */
	private XMLTemplate() {

		// One builder serves all three multi-part templates and is emptied after each toString;
		// the router template is short enough to be a single literal.
		StringBuilder sb = new StringBuilder();
		// FlowTrack is the only form declared here, and every role section of the node template
		// points at it through dfID="FlowTrack"; MapXML starts with LineNum and NodeNum set to 1.
		sb.append("<workflow id=\"\" ActiveFlag=\"1\">")
		  .append("<TypeDeclarations>")
		  .append("<FlowID></FlowID> " )
		  .append("<FlowName>新流程</FlowName>")
		  .append("<Version>1</Version> " )
		  .append("<Created></Created> " )
		  .append("<Vendor></Vendor> " )
		  .append("<Update></Update> " )
		  .append("<Modified></Modified>")
		  .append("<Type ID=\"\"></Type> " )
		  .append("<Memo /> " )
		  .append("<ActivitySet Flag=\"11111\" /> " )
		  .append("<LimitSet DayType=\"1\" Days=\"0\" />")
		  .append("<ParticipantId>Author;SecondAuthor;Reader;Done;Manager;Creator</ParticipantId>")
		  .append("<ParticipantName>主办;协办;读者;已办;管理员;创建者</ParticipantName>")
		  .append("<ParticipantAuth>Author_DO;SecondAuthor_DO;Reader_DO;Done_DO;Manager_DO;Creator_DO</ParticipantAuth>")
		  .append("<Participants>")
		  .append("\t<Manager Startup=\"1\"><Person/><Dept/><Group/><Role/></Manager>")
		  .append(" <Reader MsgFlag=\"\"><Person/><Dept/><Group/><Role/></Reader>")
		  .append("</Participants>") 
		  .append("<Paras/> " )
		  .append("<Vars/>")
		  
		  .append("<Forms>")
		  .append("\t<Form ID=\"FlowTrack\"  Name=\"流程跟踪\" FormType=\"\" IconPath=\"\" IconPos=\"6\" IsMain=\"0\" DataID=\"\" TableID=\"\"/>")
		  .append("</Forms>")	
		  .append("<DoneAuthor ReadRole=\"1\" /> " )
		  .append("<StartRuleClassName>com.evtetec.wf.rule.defa.StartRuleDefault</StartRuleClassName>")
		  .append("<CheckRoleClassName>com.evtetec.wf.rule.defa.CheckRoleForOpenInstanceDefault</CheckRoleClassName>")
		  .append("<RelationClassName>com.evtetec.wf.rule.defa.RelationRuleDefault</RelationClassName>")
		  .append("<TrackLogClassName>com.evtetec.wf.rule.defa.TrackLogDefault</TrackLogClassName>")
		  .append("<openTodoFlag>1</openTodoFlag> " )
		  .append("<SaveLocal>0</SaveLocal> ")
		  .append("<ManagerStartup>0</ManagerStartup> ")
		  .append("<IsUpdateToDB>0</IsUpdateToDB>")
		  .append("</TypeDeclarations>")
		  .append("<WorkflowProcesses/>")
		  .append("<MapXML LineNum=\"1\" NodeNum=\"1\"  title=\"新流程\"  MapVer=\"Xeon\"/>")
		  .append("<Historys /> ")
		  .append("</workflow>");
		newFlowXML =sb.toString();
		// Without this reset, newNodeXML would begin with the whole flow document that was just
		// built.
		sb.delete(0, sb.length());
		
		//新节点模版
		sb.append("<WorkflowProcess Type=\"10\" ID=\"\" Name=\"\" AgentFlag=\"1\" AutoPass=\"0\" AutoPassCurUser=\"0\" NodeClassName=\"com.evtetec.wf.expand.node.NodeSingleImpl\" nxtType=\"2\">")
		  .append("<Memo/>" )	
		  .append("<StartMode/>" )
		  .append("<FinishMode/>" )
		  .append("<Participants>" )
		  .append("    <Author name=\"主办\" authority=\"Author_DO\" priority=\"1\">" )
		  .append("      <Person/><Group/><Dept/><Role/><Position/><FormField/><FlowVar/><Custome/><Relations/><Rule/>" )
		  .append("      <ControlAttribute>FreeSelect;</ControlAttribute><MsgFlag/>" )
		  .append(" \t</Author>")
		  .append("\t<SecondAuthor name=\"协办\" authority=\"SecondAuthor_DO\" priority=\"1\">" )
		  .append("      <Person/><Group/><Dept/><Role/><Position/><FormField/><FlowVar/><Custome/><Relations/><Rule/>" )
		  .append("      <ControlAttribute>FreeSelect;</ControlAttribute><MsgFlag/>" )
		  .append("    </SecondAuthor>")
		  .append("   <Reader name=\"读者\" authority=\"Reader_DO\" priority=\"2\">" )
		  .append("      <Person/><Group/><Dept/><Role/><Position/><FormField/><FlowVar/><Custome/><Relations/><Rule/>" )
		  .append("      <ControlAttribute>FreeSelect;</ControlAttribute><MsgFlag/>" )		
		  .append("    </Reader>")
		  .append("</Participants>" )
		  .append("<LimitSet ReMsgNum=\"0\" LimitDate=\"0\" LimitType=\"0\" WaringDate=\"0\" WaringType=\"0\">" )
		  .append("    <DoOverPass>0</DoOverPass>" )		
		  .append("</LimitSet>" )
		  .append("<Events/>" )
		  .append("<SubFlow ID=\"\" Mulit=\"0\"/>" )
		  .append("<Exceptions/>" )
		  .append("<Transitions><ToRouter> </ToRouter></Transitions>" )
		  .append("<Merger>" )
		  .append("   <Active>" )               
		  .append("\t\t<Type>4</Type>")
		  .append("   \t<Para>com.evtetec.wf.expand.impl.entity.GateWayMergeActive</Para>" )          
		  .append("   \t<Cancel>0</Cancel>" )          
		  .append("   </Active>" )   
		  .append("\t<Leave>" )
		  .append("      <Type>4</Type>" )
		  .append("      <Para>1</Para>" )
		  .append("      <Submit>0</Submit>" )
		  .append("      <ReSelect>0</ReSelect>" )
		  .append("   </Leave>" )
		  .append("</Merger>" )
		  .append("<Author_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms> </Author_DO>" )
		  .append("<SecondAuthor_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms></SecondAuthor_DO>" )
		  .append("<Reader_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms></Reader_DO>")
		  .append("<Done_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms></Done_DO>")
		  .append("<Manager_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms></Manager_DO>")
		  .append("<Creator_DO>  <Buttons> </Buttons> <Forms dfID=\"FlowTrack\">")
		  .append("<Form ID=\"FlowTrack\"><Buttons/><Fields><ReadFields/><EditFields/><HideFields/><NoOutFields/><MustInputFields/><OtherFields/></Fields><SubId/></Form>")
		  .append("</Forms> </Creator_DO>" )
		  .append("</WorkflowProcess>");
		// Capture the node template before clearing the builder, for the same reason as the flow
		// template above.
		newNodeXML=sb.toString();
		sb.delete(0, sb.length());

		//新流程的节点权限模版
		sb.append("<Form ID=\"\">")
		  .append(" <Buttons/>" )
		  .append("\t<Fields>" )
		  .append("    <ReadFields/>" )
		  .append("    <EditFields></EditFields>" )
		  .append("    <HideFields/>" )
		  .append("    <NoOutFields/>" )
		  .append("    <MustInputFields></MustInputFields>" )
		  .append("    <OtherFields/>" )
		  .append("  </Fields>" )
		  .append("\t<SubId/>" )
		  .append("</Form>");
		newNodeFormXML=sb.toString();
		// Clearing here leaves the builder empty; it is not used again after this point.
		sb.delete(0, sb.length());
		
		//路由模板
		newRouterXML="<Router ID=\"\" NodeID=\"\" NodeName=\"\"><Condition/><FieldWrite /><Relations /><Events /><Memo /><Author/></Router>";
		
		
	}

	public String getNewNodeXML() {
		return newNodeXML;
	}

	public String getNewFlowXML() {
		return newFlowXML;
	}

	public String getNewNodeFormXML() {
		return newNodeFormXML;
	}

	public String getNewRouterXML() {
		return newRouterXML;
	}
}
