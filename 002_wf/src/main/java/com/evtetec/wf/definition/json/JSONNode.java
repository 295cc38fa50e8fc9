/*
 * Wraps one workflow node's JSON object and exposes its sub-objects (outgoing transitions,
 * participant controls and users, subflows, events, exceptions and parameters) as typed wrapper
 * objects, along with the node's position on the shared diagram map. List getters wrap each value
 * of a keyed sub-object in the matching JSON wrapper, and the bulk setters rebuild that sub-object
 * keyed by each item's id. Routers handed out here share this node's JSONMap and carry this node's
 * id as their source. setFlowMap must be called before any router, position or line-counter
 * operation. getAllToRouters also needs setParentJson first, because it scans the sibling nodes
 * held there for virtual nodes.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.map.JsonMapNode;
import com.evtetec.wf.definition.json.node.JsonNodeFun;
import com.evtetec.wf.definition.pub.IFlowMap;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.node.INodePara;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.NodeTypeEnum;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class JSONNode extends JsonNodeFun implements IFlowNode {

  /**
   * Diagram map shared with the routers this node hands out; it holds the line records, the node
   * positions and the line counter used to name new routers.
   */
  private JSONMap jsonMap;

  /**
   * JSON object whose values are this node's sibling node definitions; getAllVirtualNodes reads
   * it.
   */
  private JSONObject parentJson;

  private JSONObject allJson;

  public JSONNode(JSONObject json){
    super(json);
  }

  public JSONNode(Object json){
    super(json);
  }

  public void setParentJson(JSONObject parentJson){
    this.parentJson = parentJson;
  }

  public void setAllJson(JSONObject allJson){
    this.allJson = allJson;
  }

  /**
   * @param jsonMap the jsonMap to set
   */
  public void setFlowMap(IFlowMap jsonMap) {
    // The cast means only a JSONMap is accepted; any other IFlowMap implementation throws
    // ClassCastException.
    this.jsonMap = (JSONMap) jsonMap;
  }

  /**
   * @return the jsonMap
   */
  public IFlowMap getFlowMap() {
    return jsonMap;
  }

  public String getRejectOtherBranch(){
    return this.getString("rejectOther");
  }

  public void setRejectOtherBranch(String rejectOther){
    put("rejectOther", rejectOther);
  }

  /**
   * Builds a fresh wrapper for each entry of "transitions", tags it with this node as source and
   * with the shared map, and returns an empty list when "transitions" is absent.
   */
  public List<INodeRouter> getRouters() {
    List<INodeRouter> routers = new ArrayList();
    final String nodeid = this.getNodeid();
    JSONObject routerJson = getJSONObject("transitions");

    if(routerJson!=null){
      INodeRouter tmp;
      for (Object router : routerJson.values()) {
        tmp = new JSONRouter(router);
        ((JSONRouter)tmp).setJsonMap(jsonMap);
        ((JSONRouter)tmp).setFromNode(nodeid);
        routers.add(tmp);
      }
    }

    return routers;
  }

  /**
   * Returns this node's own routers followed by routers borrowed from every virtual sibling node;
   * the node with id "Start" gets only its own. A borrowed router is dropped when it leads back to
   * this node or when checkVirtualNode rejects it. Kept routers are retagged with this node as
   * source, so they behave as this node's outgoing lines. The node id must be non-null.
   */
  public List<INodeRouter> getAllToRouters() {
      final String nodeid = this.getNodeid();
      List<INodeRouter> routers = this.getRouters();
      if (!nodeid.equals("Start")) {
        List<IFlowNode> virNodes = getAllVirtualNodes();
        for(IFlowNode virNode : virNodes) {
          List<INodeRouter> tmpRouters = ((JSONNode) virNode).getRouters();
          for(INodeRouter router : tmpRouters) {
            if(router.getNodeid().equals(nodeid)) {
              continue;
            }
             else if(this.checkVirtualNode(nodeid, router)) {
             continue;
             }
             ((JSONRouter) router).setFromNode(nodeid);
             ((JSONRouter) router).setJsonMap(this.jsonMap);
             routers.add(router);
          }
        }
      }
    return routers;
  }

  /**
   * Returns true when the router must be skipped for nodeid. Lists are ";"-separated, and a ";" on
   * both sides matches whole entries only: includes "N1;N2" is searched as ";N1;N2;" for ";N2;",
   * so "N2" does not match "XN2". With empty includes, skip only if nodeid is in executions;
   * otherwise skip unless nodeid is in includes.
   */
  private boolean checkVirtualNode(String nodeid,INodeRouter router){

    String includes = router.getIncludes()+";";
    // Only an empty includes string yields ";" here, so this branch handles routers that have no
    // include list.
    if(";".equals(includes)){
      String executions = router.getExecutions()+";";
      // When both lists are empty, the empty statement falls through to return false, so the
      // router is kept for every node.
      if (";".equals(executions))
        ;
      else if ((";"+executions).indexOf(";"+nodeid+";")!=-1)
        return true;
    }
    else{
      if ((";"+includes).indexOf(";"+nodeid+";")==-1)
        return true;
    }

    return false;
  }


  /**
   * Wraps every value of parentJson and keeps those whose type is the virtual node type;
   * parentJson must be set first or this throws NullPointerException.
   */
  private List<IFlowNode> getAllVirtualNodes(){
    List<IFlowNode> nodes = new ArrayList();
    JSONNode tmpNode;
    for(Object node : this.parentJson.values()){
      tmpNode = new JSONNode(node);
      // 900 is the virtual node type
      if(tmpNode.getNodetype()==NodeTypeEnum.Node_Virtual)
        nodes.add(tmpNode);
    }
    return nodes;
  }



  /**
   * Replaces "transitions" with an object keyed by router id, where duplicate ids keep the last
   * router. A null or empty list leaves the existing transitions untouched, and every element must
   * be a JSONRouter.
   */
  public void setAllRouters(List<INodeRouter> routers) {
    if (routers!=null&&!routers.isEmpty()){
      JSONObject routerJson = new JSONObject();
      for(INodeRouter router : routers){
        routerJson.put(router.getRouterid(),((JSONRouter)router).getJson());
      }
      this.put("transitions",routerJson);
    }
  }

  /**
   * Looks up one transition by id and wraps it with this node as source; returns null for a null,
   * empty or unknown id.
   */
  public INodeRouter getToRouter(String id) {
    if (id==null||id.length()==0){
      return null;
    }
    else{
      JSONObject routerJson = this.getJSONObjAdd("transitions").getJSONObject(id);
      if (routerJson==null)
        return null;
      JSONRouter router = new JSONRouter(routerJson);
      router.setFromNode(this.getNodeid());
      router.setJsonMap(this.jsonMap);
      return router;
    }
  }

  /**
   * With an id, wraps the existing transition of that id, or returns null when it is absent. With
   * no id, creates a new transition: for example, a map line counter of 4 gives id "Line5", stores
   * 5 back, and names the router with a fixed prefix plus 5. A mutual node that already has any
   * outgoing router, own or borrowed, gets null instead.
   */
  public INodeRouter addToRouter(String id) {
    int nodeType = getNodetype();
    JSONRouter router = null;

    if (id==null||id.length()==0){
      // a node of type 210 may only have one outgoing router
      if (nodeType ==NodeTypeEnum.Node_Mutual ){
        List r = this.getAllToRouters();
        if (r.size()>0)
          return null;
      }
      int lineNum = this.jsonMap.getLineNum();
      id = "Line"+(++lineNum);
      this.jsonMap.setLineNum(lineNum);
      router = new JSONRouter(new JSONObject());
      // The map and the id must be set before the name, because setRoutername writes the name into
      // the map line keyed by the router id.
      router.setJsonMap(this.jsonMap);
      router.setRouterid(id);
      router.setRoutername("新路由"+lineNum);
      getJSONObjAdd("transitions").put(id,router.getJson());
    }
    else{
      JSONObject routerJson = this.getJSONObject("transitions").getJSONObject(id);
      if (routerJson==null)
        return null;
      router = new JSONRouter(routerJson);
    }

    router.setFromNode(this.getNodeid());
    router.setJsonMap(this.jsonMap);
    return router;
  }

  /**
   * Removes the transition if present and always asks the map to drop the line with that id, so
   * the result is true in every case.
   */
  public boolean deleteToRouter(String id) {
    JSONObject routers = getJSONObjAdd("transitions");
    if(routers.containsKey(id)){
      routers.remove(id);
    }
    this.jsonMap.deleteLineById(id);
    return true;
  }

  public void clearRouter() {
    this.remove("transitions");
  }

  /**
   * Cuts the type at its first "_DO", so "AUDIT_DO" and "AUDIT" read the same entry under
   * "authDo"; returns null when no entry exists. The type must be non-null.
   */
  public INodeControl getParticipantsControl(String type){
    int pos = type.indexOf("_DO");
    if (pos!=-1)
      type = type.substring(0,pos);
    JSONObject controlJson = getJSONObjAdd("authDo").getJSONObject(type);
    if (controlJson==null)
      return null;
    return new JSONControl(controlJson);
  }

  /**
   * Unlike getParticipantsControl, this keeps any "_DO" suffix in the key.
   */
  public INodeControl addNewControl(String type){
    JSONObject controlJson = getJSONObjAdd("authDo");
    return new JSONControl(this.getJSONObjAdd(controlJson,type));
  }

  /**
   * Rebuilds "authDo" keyed by each control's auth id; a null or empty list changes nothing, and
   * every element must be a JSONControl.
   */
  public void setParticipantsControl(List<INodeControl> controls){
    if (controls!=null&&!controls.isEmpty()){
      JSONObject authDoJson = new JSONObject();
      for(INodeControl control : controls){
        authDoJson.put(control.getAuthId(),((JSONControl)control).getJson());
      }
      this.put("authDo",authDoJson);
    }
  }

  /**
   * True only when the subflow "wait" value is 1.
   */
  public boolean getSubFlowWait(){
    return this.getIntValue(this.getJSONObjAdd("subflow"), "wait")==1;
  }

  public void setSubFlowWait(int wait){
    this.getJSONObjAdd("subflow").put("wait", wait);
  }
  /**
   * True only when the subflow "multi" value is 1.
   */
  public boolean getSubFlowMuilt(){
    return this.getIntValue(this.getJSONObjAdd("subflow"), "multi")==1;
  }

  public void setSubFlowMuilt(int muilt){
    this.getJSONObjAdd("subflow").put("multi", muilt);
  }

  public List<INodeSubflow> getSubFlowList(){
    List<INodeSubflow> subflows = new ArrayList();
    JSONObject subJson = this.getJSONObjAdd("subflow").getJSONObject("flows");
    if (subJson!=null){
      for(Object sub : subJson.values()){
        subflows.add(new JSONSubflow(sub));
      }
    }
    return subflows;
  }

  /**
   * Replaces only the "flows" entry inside "subflow", keyed by subflow id, so "wait" and "multi"
   * are kept.
   */
  public void setSubFlowList(List<INodeSubflow> subflows){
    if (subflows!=null&&!subflows.isEmpty()){
      JSONObject subJson = new JSONObject();
      for(INodeSubflow flow : subflows){
        subJson.put(flow.getSubFlowId(),((JSONSubflow)flow).getJson());
      }
      this.getJSONObjAdd("subflow").put("flows", subJson);
    }
  }

  private JSONObject getParticipants(){
    return this.getJSONObjAdd("participants");
  }

  /**
   * Returns null when the participant type has no entry, whereas getParticipantsUserAdd returns a
   * wrapper for the type in every case.
   */
  public INodeAuthUser getParticipantsUser(String type){
    JSONObject user = this.getParticipants().getJSONObject(type);
    if (user==null)
      return null;
    return new JSONUser(user);
  }

  public INodeAuthUser getParticipantsUserAdd(String type){
    JSONObject user = this.getJSONObjAdd(getParticipants(),type);
    return new JSONUser(user);
  }

  public void setParticipantsUser(INodeAuthUser user){
    // Adds or overwrites the one entry keyed by the user's auth name and leaves the other
    // participants in place; the list setter instead replaces them all.
    this.getParticipants().put(user.getAuthName(),((JSONUser)user).getJson());
  }

  public List<INodeAuthUser> getParticipantsUserList(){
    List<INodeAuthUser> users = new ArrayList();
    JSONObject participants = this.getParticipants();
    for(Object user : participants.values()){
      users.add(new JSONUser(user));
    }
    return users;
  }

  public void setParticipantsUser(List<INodeAuthUser> users){
    // Returns early on a null or empty list, so this never clears the participants.
    if (users==null||users.isEmpty())
      return;
    JSONObject userJson = new JSONObject();
    for(INodeAuthUser user : users){
      userJson.put(user.getAuthName(),((JSONUser)user).getJson());
    }
    this.put("participants",userJson);
  }

  public List<INodeEvent> getAllEvents(){
    List<INodeEvent> events = new ArrayList();
    JSONObject eventJson = this.getJSONObject("events");
    if (eventJson!=null){
      for (Object event : eventJson.values()) {
        events.add(new JSONEvent(event));
      }
    }
    return events;
  }

  public void setAllEvents(List<INodeEvent> events){
    if (events!=null&&!events.isEmpty()){
      JSONObject eventJson = new JSONObject();
      for(INodeEvent event : events){
        eventJson.put(event.getEventid(),((JSONEvent)event).getJson());
      }
      put("events",eventJson);
    }
  }

  public INodeEvent getNodeEvent(String eventid){
    JSONObject events = getJSONObjAdd("events");
    // Wraps the event entry for eventid and stamps the id onto it, so the wrapper's id matches its
    // key.
    JSONEvent event = new JSONEvent(this.getJSONObjAdd(events,eventid));
    event.setEventid(eventid);
    return event;
  }

  public List<INodeException> getExceptions(){
    List<INodeException> exceptions = new ArrayList();
    JSONObject exJson = this.getJSONObject("exceptions");
    if (exJson!=null){
      for (Object exception : exJson.values()) {
        exceptions.add(new JSONException(exception));
      }
    }
    return exceptions;
  }

  public void setExceptions(List<INodeException> exceptions){
    if (exceptions!=null&&!exceptions.isEmpty()){
      JSONObject exceptionJson = new JSONObject();
      for(INodeException exception : exceptions){
        // Keyed by exception code, so two exceptions with the same code keep only the last.
        exceptionJson.put(exception.getExceptionCode(),((JSONException)exception).getJson());
      }
      put("exceptions",exceptionJson);
    }
  }


  public List<INodePara> getAllNodePara(){
    List<INodePara> paras = new ArrayList();
    JSONObject paraJson = this.getJSONObject("paras");
    if (paraJson!=null){
      for (Object para : paraJson.values()) {
        paras.add(new JSONNodePara(para));
      }
    }
    return paras;
  }

  public void setAllNodePara(List<INodePara> paras){
    if (paras!=null&&!paras.isEmpty()){
      JSONObject paraJson = new JSONObject();
      for(INodePara para : paras){
        // Keyed by parameter id; a null or empty list leaves the existing "paras" untouched.
        paraJson.put(para.getParaId(),((JSONNodePara)para).getJson());
      }
      put("paras",paraJson);
    }
  }


  public void setNodePosition(int x,int y){
    String nodeid = getNodeid();
    String nodename = getNodename();
    int nodetype = getNodetype();
    // Copies this node's id, name and type into the map node entry for its id, resets sub to 0,
    // then sets the coordinates.
    JsonMapNode mapNode = this.jsonMap.addNewNode(nodeid);
    mapNode.setName(nodename);
    mapNode.setNodeType(nodetype);
    mapNode.setSub(0);
    mapNode.setX(x);
    mapNode.setY(y);
  }

  public void setDynamic(boolean isDynamic){
    // Only true is stored; false deletes the key, so an absent key means not dynamic.
    if (isDynamic)
      this.put("dynamic",isDynamic);
    else
      this.remove("dynamic");
  }

  public void setMapNodeSubFromCopyNode(Object copyNode){
    // Copies the sub value from the given node's map entry onto this node's entry; the argument
    // must be a JSONNode.
    JSONNode cNode = (JSONNode) copyNode;
    JsonMapNode copyMapNode = jsonMap.getNodeById(cNode.getNodeid());
    int sub = copyMapNode.getSub();
    JsonMapNode curMapNode = jsonMap.getNodeById(this.getNodeid()) ;
    curMapNode.setSub(sub);
  }

  public int[] getNodePosition() {
    // Reads this node's map entry and returns {x, y}.
    JsonMapNode curMapNode = jsonMap.getNodeById(this.getNodeid()) ;
    int x = curMapNode.getX();
    int y = curMapNode.getY();
    int[] r = new int[2];
    r[0] = x;
    r[1] = y;
    return r;
  }
}
