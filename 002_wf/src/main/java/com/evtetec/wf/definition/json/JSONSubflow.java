package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeSubflow;

import java.util.ArrayList;
import java.util.List;

public class JSONSubflow extends JSONDefinitionBase implements INodeSubflow {

  public JSONSubflow(JSONObject json){
    super(json);
  }

  public JSONSubflow(Object json){
    super(json);
  }

  public String getSubFlowId(){
    return this.getString("id");
  }

  public void setSubFlowId(String id){
    this.put("id",id);
  }

  public String getSubFlowName(){
    return this.getString("name");
  }
  public void setSubFlowName(String name){
    this.put("name",name);
  }

  /**
   * Each entry is [mainVar, subVar, type] in that order; no paras gives an empty list.
   */
  public List<List<String>> getSubFlowParaList(){
    List<List<String>> result = new ArrayList();
    List<String> tmp;
    JSONArray paras = this.getJSONArrAdd("paras");
    int n = paras.size();
    JSONObject para;
    for(int i=0;i<n;i++){
      tmp = new ArrayList(2);
      para = paras.getJSONObject(i);
      tmp.add(para.getString("mainVar"));
      tmp.add(para.getString("subVar"));
      tmp.add(para.getString("type"));
      result.add(tmp);
    }
    return result;
  }

  /**
   * Each inner list needs at least three items, in the order the getter returns; null or empty
   * keeps the stored paras.
   */
  public void setSubFlowPara(List<List<String>> paras){
    if (paras!=null&&!paras.isEmpty()){
      JSONArray paraArr = new JSONArray();
      JSONObject tmp;
      for (List<String> para: paras){
        tmp = new JSONObject();
        tmp.put("mainVar",para.get(0));
        tmp.put("subVar",para.get(1));
        tmp.put("type",para.get(2));
        paraArr.add(tmp);
      }
      this.put("paras",paraArr);
    }
  }
}
