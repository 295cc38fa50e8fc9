/*
 * Reads a node's handler settings from one XML element. These are selection flags stored as "1"
 * attributes, and texts listing persons, groups, departments, positions and roles. It also reads
 * form-field, flow-variable, custom-class and rule settings. getUserFromOrg merges the five
 * organisation lists into one prefixed string through addFix, and the same class can wrap elements
 * with different tag names, which getAuthName reports. Relations are wrapped as XmlRelationImpl,
 * while getRelation and getFreeSelectArea return fixed values.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlUserImpl extends XmlBaseImpl implements INodeAuthUser {
	
	public XmlUserImpl(HZElement XML) {
		super(XML);
	}
	
	/** 发送短信标识 */
	public String getSendMsgFlag(){
		return XMLParseUtil.getText(getXML(), "MsgFlag");
	}

	/** 自由选择时可以选择的范围 */
	public String getFreeSelectArea(){
		// Fixed empty string; nothing is read from the element.
		return "";
	}

	/** 处理人跟进经办的权限 */
	public String getControlAttribute(){
		return XMLParseUtil.getText(getXML(), "ControlAttribute");
	}

	/** 继织前任人员或指定为本环节 */
	public String getNodeForPassNodeUser(){
		return XMLParseUtil.getAttribute(getXML(), "PassNodeUser", "nodeid");
	}
	
	public boolean getAuthor_GotoSelect() {
		// Only the exact string "1" counts as true, so "true" or " 1" read as false.
		String flag = XMLParseUtil.getAttribute(getXML(), "GotoSelect");
		return flag.equals("1");
	}
	
	public boolean getAuthor_FreeSelect() {
		String flag = XMLParseUtil.getAttribute(getXML(), "FreeSelect");
		return flag.equals("1");
	}
	
	public boolean getAuthor_ManualSelect() {
		String flag = XMLParseUtil.getAttribute(getXML(), "ManualSelect");
		return flag.equals("1");
	}


	/** 个人 */
	public String getPerson() {
		return XMLParseUtil.getText(getXML(), "Person");
	}

	/** 灵活分组 */
	public String getGroup() {
		return XMLParseUtil.getText(getXML(), "Group");
	}

	/** 部门/职务 */
	public String getDept() {
		return XMLParseUtil.getText(getXML(), "Dept");
	}
	
	/// <summary>
    /// 部门/职务是否可见
    /// </summary>
    public String getDeptIllegibility() {
        return XMLParseUtil.getAttribute(getXML(), "Dept", "illegibility");
    }

	/** 岗位 */
	public String getPosition() {
		return XMLParseUtil.getText(getXML(), "Position");
	}

	/** 角色 */
	public String getRole() {
		return XMLParseUtil.getText(getXML(), "Role");
	}

	/**
	 * Both '|' and ';' separate entries. Each entry gets fix in front unless it already starts
	 * with it, is preceded by "/" when isGather is set, and is closed with ";". For example, fix
	 * "G_" with "g1|G_g2" and isGather true appends "/G_g1;/G_g2;". An empty input appends
	 * nothing.
	 */
	private void addFix(StringBuilder sb, String fix, String tmpUser, boolean isGather) {
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			String[] users = tmpUser.split(";");
			for (String u : users) {
				if (isGather) {
					sb.append("/");
				}
				if (!u.startsWith(fix)) {
					sb.append(fix);
				}
				sb.append(u).append(";");
			}
		}
	}
	/**
	 * 获得机构中的各种用户配置
	 * 都是用 / 分割， 各个用户用";"分割
	 */
	public String getUserFromOrg() {
		StringBuilder sb = new StringBuilder(2000);
		// Persons are added first and are the only entries without a leading "/". With Person
		// "u1", Dept "d1", Role "R_r1" and the other lists empty, the result is
		// "U_u1;/D_d1;/R_r1;".
		String tmpUser = getPerson();
		addFix(sb, "U_", tmpUser, false);
		
		tmpUser = getDept();
        // A department gets "D_" only when its first underscore is not at index 1 or 2. So "D_x"
        // and "DP_x" are kept as they are, while "d1" and "abc_x" become "D_d1" and "D_abc_x".
        // Every department entry is preceded by "/".
        if (tmpUser.length() != 0) {
            tmpUser = tmpUser.replaceAll("\\|", ";");
            String[] depts = tmpUser.split(";");
            for (String u : depts) {
                sb.append("/");
                int pos = u.indexOf("_");
                if (pos != 1 && pos != 2) {
                    sb.append("D").append("_");
                }
                sb.append(u).append(";");
            }
        }
		
		tmpUser = getGroup();
		addFix(sb, "G_", tmpUser, true);
		
		tmpUser = getRole();
		addFix(sb, "R_", tmpUser,  true);
		
		tmpUser = getPosition();
		addFix(sb, "P_", tmpUser, true);
		
		return sb.toString();
	}

	/** 表单字段 */
	public String getFormField() {
		return XMLParseUtil.getText(getXML(), "FormField");
	}
	
	/** 表单字段 的替代方式 */
	public String getFormFieldUnion(){
		return XMLParseUtil.getAttribute("2", getXML(), "FormField", "ReplaceFlag");
	}
	
	/** 流程变量 */
	public String getFlowVar() {
		return XMLParseUtil.getText(getXML(), "FlowVar");
	}
	
	/** 流程变量 的替代方式 */
	public String getFlowVardUnion() {
		return XMLParseUtil.getAttribute("2", getXML(), "FlowVar", "ReplaceFlag");
	}
	
	/** 指定用户 */
	public String getCustome() {
		return XMLParseUtil.getText(getXML(), "Custome");
	}
	
	/** 指定用户的class 名称*/
	public String getCustome_ClassName() {
		return XMLParseUtil.getAttribute(getXML(), "Custome", "ClassName");
	}
	
	/** 指定用户的class 是否激活 */
	public boolean getCustome_Active() {
		String flag = XMLParseUtil.getAttribute(getXML(), "Custome", "check");
		return flag.equals("1");
	}
	
	/** 路由关系定义 */
	public String getEndReader_Relation() {
		return XMLParseUtil.getText(getXML(), "Relation");
	}

	/** 英文名称 */
	public String getAuthName() {
		// Returns the element's own tag name rather than an attribute.
		return getXML().getName();
	}

	/** 中文名称 */
	public String getAuthCnName() {
		return XMLParseUtil.getAttribute(getXML(), "name");
	}
	
	public List<IUserRelation> getAllRelations() {
		List<HZElement> relations = XMLParseUtil.getElementList(getXML(), "Relations");
		List<IUserRelation> result = new ArrayList<IUserRelation>();
		// A null list from getElementList yields an empty result instead of failing.
		if (relations==null) return result;
		IUserRelation e;
		HZElement relation;
		int n = relations.size();
		for (int i=0; i<n; i++) {
			relation = relations.get(i);
			e = new XmlRelationImpl(relation);
			result.add(e);
		}
		return result;
	}

	public IUserRelation getRelation(String id) {
		// Always null, whatever the id.
		return null;
	}

	/** 路由规则代码 */
	public String getRuleScript() {
		// Reads the Rule and RuleCN children, not RuleScript as XmlRouterImpl does, and trims
		// their text.
		return XMLParseUtil.getTextTrim(getXML(), "Rule");
	}

	/** 路由规则ID */
	public String getRuleId() {
		return XMLParseUtil.getAttribute(getXML(), "Rule", "id");
	}

	/** 路由规则说明 */
	public String getRuleCN() {
		return XMLParseUtil.getTextTrim(getXML(), "RuleCN");
	}

}
