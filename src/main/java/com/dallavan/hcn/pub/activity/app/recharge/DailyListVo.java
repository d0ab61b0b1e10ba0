/*
 * Holds the header of an inpatient daily list (department, record and bed numbers, patient,
 * admission and discharge dates, totals, balance and credit) plus its cost groups. Both JSON
 * methods are empty, so fields must be set directly and toJson returns null.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院, 日清单数据实体类.
 */
public class DailyListVo extends AbsBaseVoSerializ {
   
    /**
     * 住院科室
     */
    public String departmentName;
    /**
     * 住院号
     */
    public String inHospitalRecordNumber;
    /**
     * 床号
     */
    public String bedNumber;
    /**
     * 姓名
     */
    public String patientName;
    /**
     * 入院时间
     */
    public String inDate;
    /**
     * 出院时间
     */
    public String outDate;
    /**
     * 累计费用
     */
    public double totalFee;
    /**
     * 账户余额
     */
    public double balance;
    /**
     * 额度
     */
    public double credit;
    /**
     * 合计
     */
    public double totalCost;

    /**
     * Starts as an empty list, so callers can add groups without a null check.
     */
    public List<DailyListMainCostVo> mainCostList = new ArrayList<DailyListMainCostVo>();

    @Override
    public void buideJson(JSONObject jo) throws JSONException {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
