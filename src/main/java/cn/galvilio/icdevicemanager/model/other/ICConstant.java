/*
 * Gathers the shared enums and callback interfaces used for scales, rulers, measurement steps,
 * units and Bluetooth state. Five enums carry an explicit integer code, read with getValue(), and
 * a static lookup that turns a code back into its constant and returns null for any code it does
 * not list. The other enums have no codes, so declaration order is their only numbering. The two
 * device callbacks pair an ICDevice with an add or remove result code.
 */
package cn.galvilio.icdevicemanager.model.other;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

public class ICConstant {

    /// 身体脂肪仪测量步骤
    public enum ICMeasureStep {

        /**
         * Without explicit codes, ordinal() follows this list, so inserting a step shifts the
         * ordinal of every later step.
         */
        ICMeasureStepMeasureWeightData,        ///<测量体重测量数据
        ICMeasureStepMeasureCenterData,        ///<测量居中测量数据
        ICMeasureStepAdcStart,                    ///<测量过程中开始测量阻抗
        ICMeasureStepAdcResult,                ///<测量到阻抗
        ICMeasureStepHrStart,                    ///<测量过程中开始测量心率
        ICMeasureStepHrResult,                ///<测量到心率
        ICMeasureStepMeasureOver,              ///< 测量完成
    };

    /// 人群类型
    public enum ICPeopleType {
        ICPeopleTypeNormal,                        ///< 普通人群
        ICPeopleTypeSportman                        ///< 运动员人群
    };

    /// 计算参数
    public enum ICBFAType {
        ICBFATypeContainWater,                    ///< 计算包含水份
        ICBFATypeNoContainWater                    ///< 计算不包含水份
    };

    /// 营养成分
    public enum ICKitchenScaleNutritionFactType {
        /**
         * Per-gram calorie is declared first, then the eight totals, then the seven remaining
         * per-gram values, which repeat the totals' nutrient order.
         */
        ICKitchenScaleNutritionFactTypeCalorie,                ///< 每克对应营养卡路里
        ICKitchenScaleNutritionFactTypeTotalCalorie,                        ///< 总卡路里

        ICKitchenScaleNutritionFactTypeTotalFat,                            ///< 总脂肪
        ICKitchenScaleNutritionFactTypeTotalProtein,                                    ///< 总蛋白质
        ICKitchenScaleNutritionFactTypeTotalCarbohydrates,                                ///< 总碳水化合物
        ICKitchenScaleNutritionFactTypeTotalFiber,                                        ///< 总纤维
        ICKitchenScaleNutritionFactTypeTotalCholesterd,                                ///< 总胆固醇
        ICKitchenScaleNutritionFactTypeTotalSodium,                                    ///< 总钠
        ICKitchenScaleNutritionFactTypeTotalSugar,                                    ///< 总糖

        ICKitchenScaleNutritionFactTypeFat,                                    ///< 每克对应脂肪
        ICKitchenScaleNutritionFactTypeProtein,                                        ///< 每克对应蛋白质
        ICKitchenScaleNutritionFactTypeCarbohydrates,                                ///< 每克对应碳水化合物
        ICKitchenScaleNutritionFactTypeFiber,                                        ///< 每克对应纤维
        ICKitchenScaleNutritionFactTypeCholesterd,                                ///< 每克对应胆固醇
        ICKitchenScaleNutritionFactTypeSodium,                                        ///< 每克对应钠
        ICKitchenScaleNutritionFactTypeSugar                                        ///< 每克对应糖
    };

    /// 厨房秤单位
    public enum ICKitchenScaleUnit {
        /**
         * Codes 0 to 3 follow declaration order, so getValue() equals ordinal() here; a new unit
         * needs a matching case in value(int) or its lookup returns null.
         */
        ICKitchenScaleUnitG(0),                    ///< g
        ICKitchenScaleUnitMl(1),                  ///< ml
        ICKitchenScaleUnitLb(2),                  ///< lb
        ICKitchenScaleUnitOz(3);                  ///< oz
        /**
         * Integer code set by the constructor and exposed through getValue(); it is final, so each
         * constant keeps one code.
         */
        private final int value;

        private ICKitchenScaleUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Named value, not valueOf like the other lookups; the switch has no default, so value(2)
         * gives ICKitchenScaleUnitLb while -1 or 4 leave type null and return null, which callers
         * must check.
         */
        public static ICKitchenScaleUnit value(int intValue) {

            ICKitchenScaleUnit type = null;
            switch (intValue) {
                case 0:
                    type = ICKitchenScaleUnit.ICKitchenScaleUnitG;
                    break;
                case 1:
                    type = ICKitchenScaleUnit.ICKitchenScaleUnitMl;
                    break;
                case 2:
                    type = ICKitchenScaleUnit.ICKitchenScaleUnitLb;
                    break;
                case 3:
                    type = ICKitchenScaleUnit.ICKitchenScaleUnitOz;
                    break;
            }
            return type;
        }
    };

    /// 性别
    public enum ICSexType {
        ICSexTypeUnknown,                            ///< 不确定
        ICSexTypeMale,                                ///< 男
        ICSexTypeFemal                                ///< 女
    };

    public enum ICRulerBodyPartsType {
        /**
         * Codes start at 1, unlike the 0-based units, so getValue() is always ordinal() + 1 here;
         * for example the waist is ordinal 3 and code 4.
         */
        ICRulerPartsTypeShoulder(1),            ///< 肩膀
        ICRulerPartsTypeBicep(2),                            ///< 二头肌
        ICRulerPartsTypeChest(3),                            ///< 胸部
        ICRulerPartsTypeWaist(4),                            ///< 腰部
        ICRulerPartsTypeHip(5),                            ///< 臀部
        ICRulerPartsTypeThigh(6),                            ///< 大腿
        ICRulerPartsTypeCalf(7);                            ///< 小腿
        private final int value;

        private ICRulerBodyPartsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Overloads the implicit valueOf(String) by parameter type; valueOf(7) gives
         * ICRulerPartsTypeCalf, while 0, 8 or any unlisted code falls past the switch and returns
         * null.
         */
        public static ICRulerBodyPartsType valueOf(int intValue) {
            ICRulerBodyPartsType type = null;
            switch (intValue) {
                case 1:
                    type = ICRulerPartsTypeShoulder;
                    break;
                case 2:
                    type = ICRulerPartsTypeBicep;
                    break;
                case 3:
                    type = ICRulerPartsTypeChest;
                    break;
                case 4:
                    type = ICRulerPartsTypeWaist;
                    break;
                case 5:
                    type = ICRulerPartsTypeHip;
                    break;
                case 6:
                    type = ICRulerPartsTypeThigh;
                    break;
                case 7:
                    type = ICRulerPartsTypeCalf;
                    break;
            }
            return type;
        }
    };

    public enum ICRulerMeasureMode {
        ICRulerMeasureModeLength(1),            ///< 长度
        /**
         * Codes 1 and 2 only; valueOf(int) below returns null for 0 and for anything above 2.
         */
        ICRulerMeasureModeGirth(2);            ///< 环围
        private final int value;

        private ICRulerMeasureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static ICRulerMeasureMode valueOf(int intValue) {
            ICRulerMeasureMode type = null;
            switch (intValue) {
                case 1:
                    type = ICRulerMeasureModeLength;
                    break;
                case 2:
                    type = ICRulerMeasureModeGirth;
                    break;
            }
            return type;
        }
    };

    /// 单位
    public enum ICRulerUnit {
        /**
         * Shares codes 1 and 2 with ICRulerMeasureMode, so a bare integer does not tell which enum
         * it belongs to; decode it with the matching valueOf(int).
         */
        ICRulerUnitCM(1),                            ///< cm
        ICRulerUnitInch(2);                            ///< 英寸
        private final int value;

        private ICRulerUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static ICRulerUnit valueOf(int intValue) {
            ICRulerUnit type = null;
            switch (intValue) {
                case 1:
                    type = ICRulerUnitCM;
                    break;
                case 2:
                    type = ICRulerUnitInch;
                    break;
            }
            return type;
        }
    };

    /// 设备中体脂设备支持的体重单位
    public enum ICWeightUnit {
        /**
         * Codes 0 to 3 in declaration order, as with the kitchen units; lb is 1 here but 2 in
         * ICKitchenScaleUnit, so codes are not interchangeable between the two.
         */
        ICWeightUnitKg(0),                            ///< 公斤
        ICWeightUnitLb(1),                            ///< 磅
        ICWeightUnitSt(2),                                ///< 英石
        ICWeightUnitJin(3);                            ///< 市斤

        private final int value;

        private ICWeightUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * valueOf(3) gives ICWeightUnitJin; negative or larger codes return null rather than
         * throwing, unlike the implicit valueOf(String).
         */
        public static ICWeightUnit valueOf(int intValue) {
            ICWeightUnit type = null;
            switch (intValue) {
                case 0:
                    type = ICWeightUnit.ICWeightUnitKg;
                    break;
                case 1:
                    type = ICWeightUnit.ICWeightUnitLb;
                    break;
                case 2:
                    type = ICWeightUnit.ICWeightUnitSt;
                    break;
                case 3:
                    type = ICWeightUnit.ICWeightUnitJin;
                    break;
            }
            return type;
        }
    };

    /**
     * 设置回调状态码
     */
    public enum ICSettingCallBackCode {
        /**
         * Success is declared first, so it is ordinal 0; the remaining constants each name a
         * distinct cause of a setting that did not succeed.
         */
        ICSettingCallBackCodeSuccess,                    ///< 成功
        ICSettingCallBackCodeSDKNotInit,                    ///< SDK 没有初始化
        ICSettingCallBackCodeSDKNotStart,                ///< SDK 没有开启
        ICSettingCallBackCodeDeviceNotFound,                ///< 没有找到设备
        ICSettingCallBackCodeFunctionIsNotSupport,        ///< 设备功能不支持
        ICSettingCallBackCodeDeviceDisConnected,        ///< 没有连上设备
        ICSettingCallBackCodeInvalidParameter,            ///< 参数有问题
        ICSettingCallBackCodeFailed                    ///< 设置失败
    }

    public interface ICRemoveDeviceCallBack {
        /**
         * Called with the device from a remove request and one of the four
         * ICRemoveDeviceCallBackCode results, only one of which is success.
         */
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode removeDeviceCallBackCode);
    }

    public enum ICRemoveDeviceCallBackCode {
        ICRemoveDeviceCallBackCodeSuccess,                ///< 成功
        ICRemoveDeviceCallBackCodeFailedAndSDKNotInit,            ///< sdk 没有初始化
        ICRemoveDeviceCallBackCodeFailedAndNotExist,              ///< 设备不存在列表中
        ICRemoveDeviceCallBackCodeFailedAndDeviceParamError        ///< 设备参数错误
    }

    public interface ICAddDeviceCallBack {
        /**
         * Same shape as the remove callback; here an already present device is the failure case,
         * not a missing one.
         */
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode addDeviceCallBackCode);
    }

    public enum ICAddDeviceCallBackCode {
        ICAddDeviceCallBackCodeSuccess,                    ///< 成功
        ICAddDeviceCallBackCodeFailedAndSDKNotInit,        ///< 失败并且 sdk 没有初始化
        ICAddDeviceCallBackCodeFailedAndExist,            ///< 设备已经存在
        ICAddDeviceCallBackCodeFailedAndDeviceParamError        ///< 设备参数错误
    }

    public enum ICDeviceConnectState {
        /**
         * Two states only, with no value for a connection in progress.
         */
        ICDeviceConnectStateConnected,                    ///< 连接状态：连接
        ICDeviceConnectStateDisconnected                       ///< 连接状态：断开
    }

    /// 设备实现通信的方式
    public enum ICDeviceCommunicationType {
        ICDeviceCommunicationTypeUnknown,            ///< 未知
        ICDeviceCommunicationTypeConnect,            ///< 连接的方式来收发数据包 一般用于手机到设备
        ICDeviceCommunicationTypeBroadcast            ///< 直接把广播数据传递给SDK 一般用于广播设备，手机不连接设备，直接通过手机蓝牙接收广播包（不需要连接）,或者两个蓝牙在连接的状态下，某个蓝牙一直发广播，手机只收广播
    }

    /// 蓝牙状态
    public enum ICBleState {
        ICBleStateUnknown,                            ///< 未知
        ICBleStateUnsupported,                    ///< 系统的不支持
        ICBleStateUnauthorized,                ///< 未授权
        ICBleStatePoweredOff,                    ///< 未开启
        ICBleStatePoweredOn,                    ///< 开启
        ICBleStateException,                      ///< 异常
    }

    /// 设备类型
    public enum ICDeviceType {
        /**
         * Fat scales with and without temperature are separate constants, so a check against one
         * does not match the other.
         */
        ICDeviceTypeUnKnown,                        ///< 设备类型:未知
        ICDeviceTypeWeightScale,                        ///< 设备类型:体重秤
        ICDeviceTypeFatScale,                        ///< 设备类型:体脂秤
        ICDeviceTypeFatScaleWithTemperature,                ///< 带温度检测的体脂秤
        ICDeviceTypeKitchenScale,                        ///< 设备类型:厨房秤
        ICDeviceTypeRuler,                                ///< 设备类型:围尺
        ICDeviceTypeBalance                                 ///< 设备类型:天平
    }

}
