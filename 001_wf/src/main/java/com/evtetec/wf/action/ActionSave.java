/*
 * Runs the inherited save-and-close flow, first calling setClearMemAfterAction(false) on the
 * action parameters.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;

public class ActionSave extends ActionSaveAndClose implements ICustomAction
{
    @Override
    public boolean execute(ITaskNode curTaskNode)
    {
        this.paraBean.setClearMemAfterAction(false);
        return super.execute(curTaskNode);
    }
}
