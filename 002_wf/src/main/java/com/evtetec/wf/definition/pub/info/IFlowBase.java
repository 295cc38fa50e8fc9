/*
 * Lists the header settings of a flow definition: identity, version and active flag, creator and
 * modifier fields, flow type, readers, participants, and the names of start-rule, role-check,
 * relation-rule and track-log classes. It declares only getters, so this type cannot change any of
 * these values.
 */
package com.evtetec.wf.definition.pub.info;

import java.util.List;

public interface IFlowBase{
    String getId();

    int[] getLimitSet();

    List<String> getReader();

    String getReaderMsg();

    String getReaderRuleScript();

    <T> List<IFlowVar> getAllVar();

    <T> List<IFlowForm> getAllFlowForms();

    IFlowForm getFlowForm(String itemName);

    String getFlowid();

    String getFlowname();

    int getVersion();

    int getActive();

    String getCreator();

    String getCreated();

    String getUpdate();

    String getModifier();

    String getFlowType();

    String getFlowTypeName();

    String getMemo();

    String getParticipantIds();

    String getParticipantNames();

    String getParticipantAuth();

    String getOpenTodoFlag();

    String getSaveLocal();

    String getReleaseStatus();

    String getStartRuleClassName();

    String getCheckRoleClassName();

    String getRelationRuleClassName();

    String getTrackLogClassName();

    boolean isUpdateToDB();

    boolean isManagerStartup();

}
