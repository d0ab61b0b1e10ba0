package com.dallavan.hcn.pub.model;

/**
 * Same fields as FirstDeptModelVo but without the department list.
 */
public class HosAreaVo extends BaseVo{
      public String address;//地址
      public String fullHosName;//全名
      public String hosName;//小名
      public String distance;//距离
      public String contactNo;//电话
      public String hosOrgCode;///id
      public String avatarField;//头像

}
