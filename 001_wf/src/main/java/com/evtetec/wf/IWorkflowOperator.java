/*
 * Business-facing contract to create, open, operate on and close workflow instances, each driven
 * by a WorkParaBean and answered with an IWorkResult, plus log history by work id. List variants
 * either return a list of results or, in the TransactionalConsistency forms, a single boolean for
 * the whole batch.
 */
package com.evtetec.wf;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.entity.db.DBLog;

import java.util.List;

public interface IWorkflowOperator {

	public IWorkResult create(WorkParaBean para);
    
	public boolean createTransactionalConsistency(List<WorkParaBean> list);
    
	public void close(String userId, String workids,String identifier);
    
	public void close(String userId, String workids, String identifier, String localIP);

    
    public IWorkResult open(WorkParaBean para);

    
    public IWorkResult openNotExeOpenEvent(WorkParaBean para);

    
    public IWorkResult operator(WorkParaBean para);

    
    public boolean operatorsTransactionalConsistency(List<WorkParaBean> list);

    
    public List<IWorkResult> operators(List<WorkParaBean> list);

    
    public List<DBLog> getHistory(String workid,String identifier);

}
