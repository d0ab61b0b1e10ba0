/*
 * Holds one evaluation record: its header fields and a list of scored items. appendFlag decides
 * whether a follow-up evaluation is allowed, and addEvaluationFlag tells which round this is.
 * giveFirstRecord and giveSecondRecord split the items by each item's own append flag.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.ArrayList;
import java.util.List;

public class ServiceEvalutionVo extends BaseVo {

    /**
     * Compared against addEvaluationFlag: 0 marks a first evaluation and 1 marks a second.
     */
    public static final int FIRST_EVALUATE=0;
    public static final int SECOND_EVALUATE=1;

    /**
     * businessId : 390
     * objectId : 3999
     * appendTime : null
     * productCode : null
     * defineId : 1790
     * appendContent : null
     * createConfirmFlag : 0
     * content : 暂无
     * priceName : null
     * confirmFlag : 0
     * addEvaluationFlag : 0
     * appendFlag : 0
     * objectType : 3
     * id : 200
     * list : [{"level":"100","content":"暂无","defineId":1798,"groupId":1790,"id":343}]
     * addTime : 2017-06-02 11:32:12
     * businessType : 1
     */


    public String businessId;
    public String userName;
    public String objectId;
    public String appendTime;
    public String productCode;
    public String defineId;
    public String appendContent;
    public String tenantId;
    public String content;
    public int addEvaluationFlag;
    public int appendFlag;
    public String userId;
    public String objectType;
    public String id;
    public String addTime;
    public String businessType;
    public List<EvalutionItemVo> list;

    /**
     * True only when appendFlag is exactly 1. ServiceDetailMineActivity uses it to keep the
     * evaluate button visible.
     */
    public boolean isCanEvaluate() {
        return appendFlag == 1;
    }

    public boolean isFirstEvaluate(){
        return addEvaluationFlag==FIRST_EVALUATE;
    }

    public boolean isSecondEvaluate(){
        return addEvaluationFlag==SECOND_EVALUATE;
    }

    /**
     * Builds a new list on each call, keeps the original order, and needs list to be non-null. An
     * empty list gives an empty result.
     */
    public List<EvalutionItemVo> giveFirstRecord(){
        List<EvalutionItemVo> evalutionItemVos=new ArrayList<>();
        for(EvalutionItemVo e:list){
            if(!e.isAppendFlage()){
                evalutionItemVos.add(e);
            }
        }
        return evalutionItemVos;
    }

    /**
     * The complement of giveFirstRecord: together the two methods split list into two parts with
     * no overlap.
     */
    public List<EvalutionItemVo> giveSecondRecord(){
        List<EvalutionItemVo> evalutionItemVos=new ArrayList<>();
        for(EvalutionItemVo e:list){
            if(e.isAppendFlage()){
                evalutionItemVos.add(e);
            }
        }
        return evalutionItemVos;
    }

}
