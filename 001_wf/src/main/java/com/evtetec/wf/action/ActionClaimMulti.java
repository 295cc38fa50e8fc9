/*
 * ActionClaim variant whose isOneTimeClaim always returns false.
 */
package com.evtetec.wf.action;

public class ActionClaimMulti extends ActionClaim{


    
    public boolean isOneTimeClaim(){
        return false;
    }
}
