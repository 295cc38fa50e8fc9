/*
 * Builds a participant string by walking every relation set on the node's user setting. Each
 * relation resolves a person through ActionCommon.getSingleRelation, sharing the same builder.
 * When that person is found, the organization plugin's related users for the same relation are
 * appended.
 */
package com.evtetec.wf.rule.defa;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;

/**
 * 按关系确定参与者:创建人、前一节点办理人、当前用户、某节点办理人,或这些人的相关人员(如部门领导).
 * 参数xmlUser(INodeAuthUser)与authName,结果为;分隔的授权串
 */
public class RelationRuleDefault extends BaseRuleImpl implements IBaseRule {

	@Override
	public boolean executeRule() {
		RunningData rd = getRunningdata();
		INodeAuthUser xmlUser = (INodeAuthUser) getParameter("xmlUser");
		String authName = (String) getParameter("authName");
		StringBuilder sb = new StringBuilder(200);
		for (IUserRelation relation : xmlUser.getAllRelations()) {
			// A blank base counts as 0. A non-numeric base throws NumberFormatException and ends
			// the rule.
			int base = StringUtilExtend.isNull(relation.getBase()) ? 0 : Integer.parseInt(relation.getBase());
			String author = StaticFunExtend.getActionCommon().getSingleRelation(rd, sb, relation.getBaseNode(), base,
					relation.getRelation(), authName);
			// 返回的人员再按关系取相关人员
			if (StringUtilExtend.isNotNull(author)) {
				sb.append(';').append(PluginsUtil.getMultiInstance().getOrganization(rd.getInitData().getTenantid())
						.getDeptSpecialUser(author, relation.getRelation(), rd.getInitData().getFlowIdentifier()));
			}
		}
		// The first character is dropped as the leading separator, so ";u1;u2" becomes "u1;u2". An
		// untouched builder yields an empty result. The method always reports success; only the
		// result tells callers whether anyone was found.
		setResult(sb.length() > 0 ? sb.substring(1) : "");
		return true;
	}

}
