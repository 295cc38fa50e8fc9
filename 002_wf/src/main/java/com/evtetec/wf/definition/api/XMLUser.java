package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlUserImpl;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

/**
 * Each setter writes onto the element returned by getXML(). Boolean flags are stored as "1" or
 * "0". Person, Group, Dept and Role take ';'-separated IDs, which are written as given without any
 * checking.
 */
public class XMLUser extends XmlUserImpl {

	public XMLUser(HZElement userXML) {
		super(userXML);
	}
	

	/**
	 * 设置用户的发送消息标志
	 * @param msg
	 */
	public void setSendMsgFlag(String msg){
		// The value is written unchanged. A null or empty value is handed straight to
		// XMLParseUtil.
		XMLParseUtil.setAttribute( this.getXML() , "MsgFlag", msg);
	}
	
	/**
	 * 是否与节点参与者叠加
	 * @param flag
	 */
	public void setOuterSet(boolean flag){
		XMLParseUtil.setAttribute( this.getXML() , "OuterSet", flag?"1":"0");
	}
	
	/**
	 * 设置主办协办读者的GotoSelect标志
	 * @param flag
	 */
	public void setAuthor_GotoSelect(boolean flag){
		XMLParseUtil.setAttribute( this.getXML() , "GotoSelect", flag?"1":"0");
	}
	
	/**
	 * 设置主办协办读者的FreeSelect标志
	 * @param flag
	 */
	public void setAuthor_FreeSelect(boolean flag){
		XMLParseUtil.setAttribute( this.getXML() , "FreeSelect", flag?"1":"0");
	}
	
	/**
	 * 设置主办协办读者的ManualSelect标志
	 * @param flag
	 */
	public void setAuthor_ManualSelect(boolean flag){
		XMLParseUtil.setAttribute( this.getXML() , "ManualSelect", flag?"1":"0");
	}
	
	
	/**
	 * 设置人员 多个使用';'分割，使用ID
	 * @param person
	 */
	public void setPerson(String person){
		XMLParseUtil.setText( this.getXML() , "Person", person);
	}
	
	/**
	 * 设置用户组 多个使用';'分割，使用ID
	 * @param group
	 */
	public void setGroup(String group){
		XMLParseUtil.setText( this.getXML() , "Group", group);
	}
	
	/**
	 * 设置部门 多个使用';'分割，使用ID
	 * @param dept
	 */
	public void setDept(String dept){
		XMLParseUtil.setText( this.getXML() , "Dept", dept);
	}
	
	/**
	 * 设置部门不分层次
	 * @param flag
	 */
	public void setDeptIllegibility(String flag){
		// This sets an attribute on the Dept child, so the text value set by setDept is left as it
		// is.
		XMLParseUtil.setAttribute( this.getXML() , "Dept", "illegibility", flag);
	}
	
	/**
	 * 设置角色 多个使用';'分割，使用ID
	 * @param role
	 */
	public void setRole(String role){
		XMLParseUtil.setText( this.getXML() , "Role", role);
	}
	
	/**
	 * 设置表单字段 采用{FIELD:表单字段名字}
	 * 给设置了表单项，加了一个属性ReplaceFlag的属性，
	 * 属性值代表的意义：0代表与其它设置内容叠加处理
	 * 1代表替换其它设置内容。
	 * @param formField
	 */
	public void setFormField(String formField){
		XMLParseUtil.setText( this.getXML() , "FormField", formField);
	}
	
	/**
	 * 设置表单字段的ReplaceFlag属性
	 * @param formField
	 */
	public void setFormFieldUnion(String formField){
		XMLParseUtil.setAttribute( this.getXML() , "FormField", "ReplaceFlag",formField);
	}
	
	/**
	 * 给设置了流程变量，加了一个属性ReplaceFlag的属性，
	 * 采用{VAR:变量名}，多个的时候采用';'分割
	 * @param flowVar
	 */
	public void setFlowVar(String flowVar){
		XMLParseUtil.setText( this.getXML() , "FlowVar", flowVar);
	}
	
	/**
	 * 给设置了流程变量，加了一个属性ReplaceFlag的属性，
	 * 采用{VAR:变量名}，多个的时候采用';'分割
	 * ReplaceFlag的属性值代表的意义：0代表与其它设置内容叠加处理
	 * 1代表替换其它设置内容。
	 * @param flowVar
	 */
	public void setFlowVardUnion(String flowVar){
		// Like setFormFieldUnion, this only writes the attribute and leaves the FlowVar text
		// untouched.
		XMLParseUtil.setAttribute( this.getXML() , "FlowVar", "ReplaceFlag",flowVar);
	}
	
	/**
	 * 设置自定义用户
	 * @param custome
	 */
	public void setCustome(String custome){
		XMLParseUtil.setText( this.getXML() , "Custome", custome);
	}
	
	/**
	 * 设置自定义用户类名称
	 * @param classname
	 */
	public void setCustome_ClassName(String classname){
		XMLParseUtil.setAttribute( this.getXML() , "Custome", "ClassName", classname);
	}
	
	/**
	 * 设置自定义用户类是否忽略：
	 * 1代表忽略
	 * 0代表不忽略
	 * @param flag
	 */
	public void setCustome_Igorn(boolean flag){
		XMLParseUtil.setAttribute( this.getXML() , "Custome", "check", flag?"1":"0");
	}
	
	/**
	 * 设置结束节点读者定制类：
	 * 1：从前节点中得到前节点的主办，读者，协办
	 * 2：从中得到前节点的主办，读者，协办  + 之前全部节点的主办，读者，协办
	 * 
	 * @param relation
	 */
	public void setEndReader_Relation(int relation){
		// The int is stored as decimal text, for example 2 becomes "2". No range check is made
		// against the two documented values.
		XMLParseUtil.setText( this.getXML() , "Relation", ""+relation);
	}
}
