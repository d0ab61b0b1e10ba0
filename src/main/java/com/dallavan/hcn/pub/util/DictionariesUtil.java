/*
 * Turns short coded values into Chinese display labels, one static lookup per dictionary: ID
 * document types, contact methods, population groups, contract states and physical-exam findings.
 * Each method is a standalone switch with no shared state, so they can be called in any order.
 * Null and unmatched codes are handled per method: most return an empty string, getIdtype falls
 * back to a label or echoes the code, and getDoctorType delegates to the application object.
 */
package com.dallavan.hcn.pub.util;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;

/**
 * 字典
 */
public class DictionariesUtil {
    /**
     * Maps a two-digit ID document type code to its name, for example "03" gives passport (护照) and
     * "11" gives birth certificate (出生证明); codes 08 to 10 have no case.
     */
    public static String getIdtype(String id) {
        // The resident ID card label is the value returned for null, since every non-null input is
        // reassigned by the switch.
        String name = "居民身份证";
        // Guards the switch, because a switch on a null String throws NullPointerException.
        if (id == null) return name;
        switch (id) {
            case "01":
                name = "居民身份证";
                break;
            case "02":
                name = "居民户口簿";
                break;
            case "03":
                name = "护照";
                break;
            case "04":
                name = "军官证";
                break;
            case "05":
                name = "驾驶证";
                break;
            case "06":
                name = "港澳居民来往内地居住证";
                break;
            case "07":
                name = "台湾居民来往内地居住证";
                break;
            case "11":
                name = "出生证明";
                break;
            default:
                // An unknown code is returned unchanged, so callers may see a raw value like "99"
                // rather than a blank.
                name = id;
                break;
        }
        return name;
    }
    /**
     * Maps a contact-method code to a label: clinic, home, phone, SMS, network or "其他" (other) for
     * "9"; codes 6 to 8 and anything else give "".
     */
    public static String getConfirmStyle2text(String type) {
        String name = "";
        // Empty input is screened by StringUtil.isEmpty before the switch and returns the empty
        // string.
        if (StringUtil.isEmpty(type)) return name;
        switch (type) {
            case "1":
                name = "门诊";
                break;
            case "2":
                name = "家庭";
                break;
            case "3":
                name = "电话";
                break;
            case "4":
                name = "短信";
                break;
            case "5":
                name = "网络";
                break;
            case "9":
                name = "其他";
                break;
        }
        return name;
    }

    /**
     * Has no table of its own; the label comes from getDoctorTypeString on the static
     * AppApplication.appApplication instance, which must already be set when this is called.
     */
    public static String getDoctorType(String type) {
        return AppApplication.appApplication.getDoctorTypeString(type);
    }

    /**
     * Population-group code to label; codes "01" to "10" are mapped and anything else, or null,
     * gives "".
     */
    public static String getPersonGroup(String type) {
        String name = "";
        if (type == null) return name;
        switch (type) {
            case "01":
                name = "孕妇产";
                break;
            case "02":
                name = "0-6岁儿童";
                break;
            case "03":
                name = "65岁以上老年人";
                break;
            case "04":
                name = "高血压人群";
                break;
            case "05":
                name = "糖尿病人";
                break;
            case "06":
                name = "重性精神疾病患者";
                break;
            case "07":
                name = "肺结核患者";
                break;
            case "08":
                name = "残疾人";
                break;
            case "09":
                name = "计生特殊家庭";
                break;
            // Here "10" means the general healthy population, while getServicePackagePerson2Text
            // maps "10" to a different group, so the two tables cannot be swapped from "10" on.
            case "10":
                name = "一般健康人群";
                break;
        }
        return name;
    }

    /**
     * Service-package population code to label, with thirteen codes "01" to "13", including
     * poverty, subsistence-allowance and COPD groups beyond getPersonGroup's list.
     */
    public static String getServicePackagePerson2Text(String type) {
        String name = "";
        // Unlike its neighbours there is no null check, so the caller must pass a non-null code or
        // the switch throws NullPointerException.
        switch (type) {
            case "01":
                name = "孕产妇";
                break;
            case "02":
                name = "0-6岁儿童";
                break;
            case "03":
                name = "65岁以上老年人";
                break;
            case "04":
                name = "高血压人群";
                break;
            case "05":
                name = "糖尿病人";
                break;
            case "06":
                name = "严重精神障碍患者";
                break;
            case "07":
                name = "肺结核患者";
                break;
            case "08":
                name = "残疾人";
                break;
            case "09":
                name = "计生特殊家庭";
                break;
            case "10":
                name = "农村建档立卡贫困人";
                break;
            case "11":
                name = "城乡低保五保人";
                break;
            case "12":
                name = "普通人群";
                break;
            case "13":
                name = "慢阻肺人群";
                break;
        }
        return name;
    }

    /**
     * Derives a source code from an ID document type code, the same codes getIdtype uses.
     */
    public static String getSourceByidtype(String idtype) {
        // The default "01" covers null and every unmatched type, so for example "11" (birth
        // certificate) also yields "01".
        String source = "01";
        if (idtype != null) {
            switch (idtype) {
                case "01":
                case "02":
                case "04":
                case "05":
                    source = "01";
                    break;
                case "06":
                    source = "02";
                    break;
                case "07":
                    source = "03";
                    break;
                // The passport type "03" is grouped last and yields "04"; "06" yields "02" and
                // "07" yields "03", so the result order does not follow the input order.
                case "03":
                    source = "04";
                    break;
            }
        }
        return source;
    }

    /**
     * Contract sign state to label: "1" under review, "2" signed, "3" not approved, "4" cancelled;
     * other values and null give "".
     */
    public static String getSignState2Text(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "审核中";
                    break;
                case "2":
                    name = "已签约";
                    break;
                case "3":
                    name = "未通过";
                    break;
                case "4":
                    name = "已取消";
                    break;
            }
        }

        return name;
    }

    /**
     * Heart rhythm finding: "1" regular, "2" irregular, "3" absolutely irregular.
     */
    public static String getRhythm(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "齐";
                    break;
                case "2":
                    name = "不齐";
                    break;
                case "3":
                    name = "绝对不齐";
                    break;
            }
        }

        return name;
    }

    /**
     * Heart murmur finding where "1" means none (无) and "2" means present (有); the same 1/2
     * absent/present pattern is used by the abdomen, liver, spleen and dullness lookups below.
     */
    public static String getHeartMurmur(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }
        return name;
    }

    /**
     * Barrel chest uses "1" for no (否) and "2" for yes (是), keeping the order where "1" is the
     * normal finding.
     */
    public static String getBarrelChest(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "否";
                    break;
                case "2":
                    name = "是";
                    break;
            }
        }

        return name;
    }

    /**
     * Breath sound: "1" normal, "2" abnormal.
     */
    public static String getBreathSound(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "正常";
                    break;
                case "2":
                    name = "异常";
                    break;
            }
        }
        return name;
    }

    /**
     * Rales: "1" none, "2" dry rales, "3" moist rales, "4" other.
     */
    public static String getRales(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "干罗音";
                    break;
                case "3":
                    name = "湿罗音";
                    break;
                case "4":
                    name = "其他";
                    break;
            }
        }
        return name;
    }

    /**
     * Abdominal tenderness flag, "1" none and "2" present.
     */
    public static String getAbdominAltend(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }

        return name;
    }

    /**
     * Abdominal mass flag, "1" none and "2" present.
     */
    public static String getAdbominAlmass(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }
        return name;
    }

    /**
     * Enlarged liver flag, "1" none and "2" present.
     */
    public static String getLiverBig(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }

        return name;
    }

    /**
     * Splenomegaly flag, "1" none and "2" present.
     */
    public static String getSplenomegaly(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }

        return name;
    }

    /**
     * Shifting dullness flag, "1" none and "2" present.
     */
    public static String getDullness(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "有";
                    break;
            }
        }

        return name;
    }

    /**
     * Skin finding with seven codes: "1" normal through flushed, pale, cyanotic, jaundiced,
     * pigmented, with "7" as other.
     */
    public static String getSkin(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "正常";
                    break;
                case "2":
                    name = "潮红";
                    break;
                case "3":
                    name = "苍白";
                    break;
                case "4":
                    name = "发绀";
                    break;
                case "5":
                    name = "黄染";
                    break;
                case "6":
                    name = "色素沉着";
                    break;
                case "7":
                    name = "其他";
                    break;
            }
        }
        return name;
    }

    /**
     * Lymph nodes: "1" not palpable, "2" supraclavicular, "3" axillary, "4" other.
     */
    public static String getLymphnodes(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "未触及";
                    break;
                case "2":
                    name = "锁骨上";
                    break;
                case "3":
                    name = "腋窝";
                    break;
                case "4":
                    name = "其他";
                    break;
            }
        }

        return name;
    }

    /**
     * Lower-limb edema: "1" none, "2" one side, "3" both sides asymmetric, "4" both sides
     * symmetric.
     */
    public static String getEdema(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无";
                    break;
                case "2":
                    name = "单侧";
                    break;
                case "3":
                    name = "双侧不对称";
                    break;
                case "4":
                    name = "双侧对称";
                    break;
            }
        }

        return name;
    }

    /**
     * Foot pulse: "1" not palpable, "2" palpable and symmetric, "3" weak or absent on the left,
     * "4" weak or absent on the right.
     */
    public static String getFootPulse(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "未触及";
                    break;
                case "2":
                    name = " 触及双侧对称";
                    break;
                case "3":
                    name = "触及左侧弱或消失";
                    break;
                case "4":
                    name = "触及右侧弱或消失";
                    break;
            }
        }

        return name;
    }

    /**
     * Sclera: "1" normal, "2" jaundiced, "3" congested, "4" other.
     */
    public static String getSclera(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "正常";
                    break;
                case "2":
                    name = " 黄染";
                    break;
                case "3":
                    name = "充血";
                    break;
                case "4":
                    name = "其他";
                    break;
            }
        }

        return name;
    }

    /**
     * Hearing test result: "1" heard, "2" unclear or not heard.
     */
    public static String getHearing(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "听见";
                    break;
                case "2":
                    name = "听不清或无法听见";
                    break;
            }
        }

        return name;
    }

    /**
     * Lips: "1" rosy, "2" pale, "3" cyanotic, "4" chapped, "5" herpes.
     */
    public static String getLip(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "红润";
                    break;
                case "2":
                    name = " 苍白";
                    break;
                case "3":
                    name = "发绀";
                    break;
                case "4":
                    name = "皲裂";
                    break;
                case "5":
                    name = "疱疹";
                    break;
            }
        }

        return name;
    }

    /**
     * Dentition: "1" normal, "2" missing teeth, "3" caries, "4" denture.
     */
    public static String getDenture(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "正常";
                    break;
                case "2":
                    name = "缺齿";
                    break;
                case "3":
                    name = "龋齿";
                    break;
                case "4":
                    name = "义齿(假牙)";
                    break;
            }
        }

        return name;
    }

    /**
     * Pharynx: "1" no congestion, "2" congestion, "3" lymphoid follicle hyperplasia; as in every
     * lookup here, null or an unlisted code gives "".
     */
    public static String getPharyngeal(String type) {
        String name = "";
        if (type != null) {
            switch (type) {
                case "1":
                    name = "无充血";
                    break;
                case "2":
                    name = "充血";
                    break;
                case "3":
                    name = "淋巴滤泡增生";
                    break;
            }
        }

        return name;
    }
}
