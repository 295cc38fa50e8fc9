/*
 * Sample business rule: it adds one parameterized insert to the running data's SQL map, with a
 * fresh unique id and two fixed values bound to the three placeholders, and reports success.
 */
package com.evtetec.wf.rule.example;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述：业务规则的样例
 */
public class BusinessRuleExample extends BaseRuleImpl implements IBaseRule {

	@Override
	public boolean executeRule() {
		this.getRunningdata().getInitData().getHashMap();
		//1.生成SQL语句，参数用？表示
		//2.执行getRunningdata ().putSQLToDataMap(String sql,List dblist)；将SQL语句加到数据map列表中，
		//3.branch pass
		//4.return true or false;
		//example
		List<Object> conditionList=new ArrayList<>();
		// Values are bound in placeholder order: id, then name, then testfield.
		conditionList.add(StaticFunExtend.getUnid());
		conditionList.add("test1");
		conditionList.add("test11");
		this.getRunningdata ().putSQLToDataMap("insert into tz_test(id,name,testfield) values(?,?,?)",conditionList );
		//execute end
		return true;
	}

}
