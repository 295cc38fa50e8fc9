/*
 * Example rule that fetches external data through an IData from InterfaceFactory and clears the
 * other-parameter value on the running WorkParaBean. It then prints the fetched text and always
 * returns true.
 */
package com.evtetec.wf.example;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.integration.DataSource;
import com.evtetec.wf.integration.IData;

public class DataFromOther extends BaseRuleImpl implements IBaseRule {

	private RunningData rd;

	@Override
	public boolean executeRule() {
		rd = getRunningdata();

		rd.getCurTrack();

		IData incomeData = (IData) InterfaceFactory
				.getNewInterface("");
		incomeData.setDataSource(new DataSource());
		String addstr = incomeData.getData(null);

		// The cast throws ClassCastException if the running data holds a different bean type.
		WorkParaBean parabean = (WorkParaBean) rd.getWorkParaBean();
		parabean.getOtherPara();
		parabean.setOtherPara(null);
		
		System.out.println(addstr);
		
		return true;
	}

}
