package com.evtetec.wf.definition.tools;

/**
 * Single-character markers. UserSplitChar separates entries when several values are joined in one
 * string.
 */
public interface StaticVarBase {

   // 静态变量
   // 分割用标签
   String UserSplitChar = ";";
   // 个人
   String UserFix = "U";
   // 中间符号
   String Mark_Fix = "_";
   // 全域标签
   String SubjectionFix = "/";

   // 部门
   String DeptFix = "D";

   // 部门内虚拟层面标签
   String DeptSubFix = "S";

   // 群组
   String GroupFix = "G";

   // 角色
   String RoleFix = "R";

   // 岗位
   String PosFix = "P";
}
