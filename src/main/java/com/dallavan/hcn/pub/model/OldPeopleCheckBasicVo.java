package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检基本信息
 */
public class OldPeopleCheckBasicVo extends BaseVo {

    /**
     * Every measurement is held as a String, so decimal precision such as BMI to two places is
     * never enforced here.
     */
    public String centerTjid;// 中心端体检ID
    public String bmi;//：BMI小数点两位（计算）

    //个人基本情况体征
    public String height;//
    /**
     * Neither height nor weight carries a unit in the comment.
     */
    public String weight;//
    public String waistline;//	腰围cm小数点一位
    public String temperature;//	体温℃小数点一位
    public String pulse;//	脉搏次/分钟一位数
    public String breathe;//	呼吸次/分钟一位数
    public String heartRate;// 心率 次/分钟一位
    public String rhythm;//	心律		参考“心律”
    public String constriction;//	血压收缩压mmHg一位数	收缩压（高压）小数点一位
    public String diastolic;//	血压舒张压mmHg一位数	舒张压（低压）小数点一位

    //老年人情况
    public String lip;//	口唇		参考“口唇”
    public String denture;//安装假牙		参考“齿列”
    public String recRightEye;//视力效正（右）小数点一位
    public String recLeftEye;//视力效正（左）
    public String rightEye;//右眼裸眼视力	rightEye	string16
    public String leftEye;//视力（左）		string16
    public String hearing;//		听力	视力选择项		参考“听力”
    public String fundus;//		眼底结果		参考“眼底”
    public String fundusDesc;//	fundusDesc	String [256]	眼底异常说明
    public String pharyngeal;//		咽部		参考“咽部”
    public String scleraDesc;//	scleraDesc	String [256]	巩膜异常说明
    public String sclera;//		巩膜		参考“巩膜”
    public String lymphnodesDesc;//	lymphnodesDesc	String [256]	淋巴结异常说明
    public String lymphnodes;//	淋巴结		参考“淋巴结”
    public String skinDesc;//	skinDesc	String [256]	皮肤异常描述
    public String skin;//	皮肤		参考“皮肤”
    /**
     * The suffix _L marks the left-arm reading; the unsuffixed constriction/diastolic fields hold
     * the other side.
     */
    public String constriction_L;//	血压左侧收缩压left	constriction_l:decimal(3,1)	血压左侧收缩压（高压）小数点一位
    public String diastolic_L;//血压左侧低压left	diastolic_l:decimal(3,1)	血压左侧 舒张压（低压）小数点一位

    //呼吸系统
    public String breathSound;//		呼吸音		参考“呼吸音”
    /**
     * Each *Desc field carries free text up to 256 characters that goes with the coded field
     * beside it.
     */
    public String breathSoundDesc;//	breathSoundDesc	String [256]	呼吸音异常说明
    public String rales;//	啰音		参考“啰音”
    public String ralesDesc;//	啰音描述	ralesDesc	string[256]
    public String barrelChest;//	桶状胸		参考“桶状胸”

    //心血管系统的体征
    public String edema;//	水肿		    参考“水肿”
    public String footPulse;//	足背动脉搏动		参考“足背动脉”
    public String heartMurmur;//	心脏杂音		参考“心脏杂音”
    public String heartMurmurDesc;//	heartMurmurDesc	String [256]	心脏杂音异常说明

    //腹部情况
    public String adbominAlmass;//	腹部包块		参考“腹部包块”
    public String adbominAlmassDesc;//	adbominAlmassDesc	String [256]	腹部包块异常说明
    public String liverBig;//	肝脏肿大		参考“肝脏肿大”
    public String liverBigDesc;//	liverBigDesc	String [256]	肝脏肿大异常说明
    public String splenomegaly;//	脾肿大		参考“脾肿大”
    public String splenomegalyDesc;//	splenomegalyDesc	String [256]	脾肿大异常说明
    public String abdominAltend;//	腹部移动性浊音		参考“腹部移动性浊音”
    public String abdominAltendDesc;//	abdominAltendDesc	String [256]	腹部移动性浊音异常说明
    public String dullness;//	双下肢踝部水肿		参考“踝部水肿”
    public String dullnessDesc;//	dullnessDesc	String [256]	双下肢踝部水肿异常说明


    @Override
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
