package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老人体检实验室检查结果
 */
public class OldPeopleCheckExperimentVo extends BaseVo {

    //尿常规检查

    public  String	wbc_XMMC;//	项目名称
    public  String	wbc_JCJG;//	检查结果
    public  String	wbc_ZSZ;//	正常值

    public  String	leu_XMMC;//	项目名称
    public  String	leu_JCJG;//	检查结果
    public  String	leu_ZSZ;//	正常值

    public  String	nit_XMMC;//	项目名称		亚硝酸盐（NIT）
    public  String	nit_JCJG;//	检查结果	亚硝酸盐检查结果
    public  String	nit_ZSZ;//	正常值	亚硝酸盐正常值范围：阴性

    public  String	ua_XMMC;//	项目名称		尿胆原
    public  String	ua_JCJG;//	检查结果	尿胆原检查结果描述
    public  String	ua_ZSZ;//	正常值	尿胆原正常值范围：阴性

    /**
     * Note that ubg and bil are both labelled 尿胆红素.
     */
    public String 	ubg_XMMC;	//项目名称		尿胆红素
    public String 	ubg_JCJG; //检查结果	尿胆红素检查结果描述

    public String 	ubg_ZSZ;	//正常值	尿胆红素正常值范围：阴性

    public String 	ph_XMMC;//	项目名称		酸碱度(PH)
    public String 	ph_JCJG;//	检查结果	酸碱度(PH)检查结果描述
    public String 	ph_ZSZ;//	正常值	酸碱度(PH)正常值范围：

    public String 	sg_XMMC;//	项目名称		尿比重（SG）
    public String 	sg_JCJG;//	检查结果	尿比重检查结果描述
    public String 	sg_ZSZ;//	正常值	尿比重正常值范围：1.015~1.025

    public String 	proteinuria_XMMC;//	项目名称		蛋白尿
    public String 	proteinuria_JCJG;//	检查结果	蛋白尿检查结果描述
    public String 	proteinuria_ZSZ;//	正常值	蛋白尿正常值范围：阴性

    public String 	bil_XMMC;//	项目名称		尿胆红素
    public String 	bil_JCJG;//	检查结果	尿胆红素检查结果描述
    public String 	bil_ZSZ; //正常值	尿胆红素正常值范围：阴性

    public String 	oc_XMMC;//	项目名称		隐血
    public String 	oc_JCJG;//	检查结果	隐血检查结果描述
    public String 	oc_ZSZ;	//正常值	隐血正常值范围：

    public String 	rbc_XMMC;//	项目名称		尿红细胞（RBC）
    public String 	rbc_JCJG;//	检查结果	尿红细胞检查结果描述
    public String 	rbc_ZSZ;//	正常值	尿红细胞正常值范围：阴性

    public String 	glu_XMMC;//	项目名称		尿糖（GLU）
    public String 	glu_JCJG;//	检查结果	尿糖检查结果描述
    public String 	glu_ZSZ;//	正常值	尿糖正常值范围：阴性

    public String 	dka_XMMC;//	项目名称		DKA试验
    public String 	dka_JCJG;//	检查结果	DKA试验检查结果描述
    public String 	dka_ZSZ;//	正常值	DKA试验正常值范围：阴性


    //血常规检查
    public String 	platelet_XMMC;//	项目名称		血小板（Plt）
    public String 	platelet_JCJG;//	检查结果	血小板检查结果描述
    public String 	platelet_ZSZ;//	正常值	血小板正常值范围：

    public String 	hgb_XMMC;//	项目名称		血红蛋白（Hgb）
    public String 	hgb_JCJG;//	检查结果	血红蛋白检查结果描述
    /**
     * The reference range differs by sex, so interpreting the value also needs the person's sex.
     */
    public String 	hgb_ZSZ;//	正常值	血红蛋白正常值范围：男131～172g/L；女115～150g/L

    public String 	hct_XMMC;//	项目名称		压积(HCT)
    public String 	hct_JCJG;//	检查结果	压积检查结果描述
    public String 	hct_ZSZ;//	正常值	压积正常值范围：


    //尿微量白蛋白/肌酐比值
    public String 	malb_XMMC;//	项目名称		尿微量白蛋白
    public String 	malb_JCJG;//	检查结果	尿微量白蛋白检查结果描述
    public String 	malb_ZSZ;//	正常值	尿微量白蛋白正常值范围：阴性

    public String 	cr_XMMC;//	项目名称		肌酐(CR)
    public String 	cr_JCJG;//	检查结果	肌酐检查结果描述
    public String 	cr_ZSZ;//	正常值	肌酐正常值范围：

    //钾
    public String 	kalemia_XMMC;//	项目名称		钾(K)
    public String 	kalemia_JCJG;//	检查结果	钾检查结果描述
    public String 	kalemia_ZSZ;//	正常值	钾正常值范围：3.5～5.2 mmol/L

    //钠
    public String 	natremia_XMMC;//	项目名称		钠(Na)
    public String 	natremia_JCJG;//	检查结果	钠检查结果描述
    public String 	natremia_ZSZ;//正常值	钠正常值范围：140-152 mmol/L

    //空腹血糖
    public String 	fbs_XMMC;//	项目名称		空腹血糖(FBS)
    public String 	fbs_JCJG;//	检查结果	空腹血糖检查结果描述
    public String 	fbs_ZSZ;//	正常值	空腹血糖正常值范围：3.9～6.1 mmol/L

    //糖化血红蛋白
    public String 	hba1c_XMMC;//	项目名称		糖化血红蛋白(HbAlc)
    public String 	hba1c_JCJG;//	检查结果	糖化血红蛋白检查结果描述
    public String 	hba1c_ZSZ;//	正常值	糖化血红蛋白正常值范围：4.0～6.0 %


    public String 	tp_XMMC;//	项目名称		总蛋白(TP)
    public String 	tp_JCJG;//	检查结果	总蛋白(TP)检查结果描述
    public String 	tp_ZSZ;//	正常值	总蛋白(TP)正常值范围： g/L

    public String 	alb_XMMC;//	项目名称		白蛋白(ALB)
    public String 	alb_JCJG;//	检查结果	白蛋白(ALB)检查结果描述
    public String 	alb_ZSZ;//	正常值	白蛋白(ALB)正常值范围：40～55 g/L

    public String 	globulin_XMMC;//	项目名称		球蛋白(G)
    public String 	globulin_JCJG;//	检查结果	球蛋白(G)检查结果描述
    public String 	globulin_ZSZ;//	正常值	球蛋白(G)正常值范围： g/L

    public String 	alt_XMMC;//	项目名称		丙氨酸氨基转移酶(ALT)
    public String 	alt_JCJG;//	检查结果	丙氨酸氨基转移酶(ALT)检查结果描述
    public String 	alt_ZSZ;//	正常值	丙氨酸氨基转移酶(ALT)正常值范围：

    public String 	ast_XMMC;//	项目名称		天门冬氨酸氨基转移酶(AST)
    public String 	ast_JCJG;//	检查结果	天门冬氨酸氨基转移酶(AST)检查结果描述
    public String 	ast_ZSZ;//	正常值	天门冬氨酸氨基转移酶(AST)正常值范围：

    public String 	tbil_XMMC;//	项目名称		总胆红素(TBIL)
    public String 	tbil_JCJG;//	检查结果	总胆红素(TBIL)检查结果描述
    public String 	tbil_ZSZ;//	正常值	总胆红素(TBIL)正常值范围：

    public String 	dbil_XMMC;//	项目名称		直接胆红素(DBIL)
    public String 	dbil_JCJG;//	检查结果	直接胆红素(DBIL)检查结果描述
    public String 	dbil_ZSZ;//	正常值	直接胆红素(DBIL)正常值范围：

    public String 	bun_XMMC;//	项目名称		血尿素氮(BUN)
    public String 	bun_JCJG;//	检查结果	血尿素氮(BUN)检查结果描述
    public String 	bun_ZSZ;//	正常值	血尿素氮(BUN)正常值范围：

    public String 	tg_XMMC;//	项目名称		甘油三酯(TG)
    public String 	tg_JCJG;//	检查结果	甘油三酯(TG)检查结果描述
    public String 	tg_ZSZ;	//正常值	甘油三酯(TG)正常值范围： mmol/L

    public String 	tc_XMMC;//	项目名称		总胆固醇(TC)
    public String 	tc_JCJG;//	检查结果	总胆固醇(TC)检查结果描述
    public String 	tc_ZSZ;//	正常值	总胆固醇(TC)正常值范围：

    public String 	hdl_XMMC;//	项目名称		高密度脂蛋白胆固醇(HDL-C)
    public String 	hdl_JCJG;//	检查结果	高密度脂蛋白胆固醇(HDL-C)检查结果描述
    public String 	hdl_ZSZ;//	正常值	高密度脂蛋白胆固醇(HDL-C)正常值范围：

    public String 	ldl_XMMC;//	项目名称		低密度脂蛋白胆固醇(LDL-C)
    public String 	ldl_JCJG;//	检查结果	低密度脂蛋白胆固醇(LDL-C)检查结果描述
    public String 	ldl_ZSZ;//	正常值	低密度脂蛋白胆固醇(LDL-C)正常值范围：

    public String 	vc_XMMC;//	项目名称		维生素C(VC)
    public String 	vc_JCJG;//	检查结果	维生素C(VC)检查结果描述
    public String 	vc_ZSZ;	//正常值	维生素C(VC)正常值范围：

    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
