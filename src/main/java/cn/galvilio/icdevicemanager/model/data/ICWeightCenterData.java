package cn.galvilio.icdevicemanager.model.data;

/**
 * 体脂秤重心数据(左右两边的重量)
 */
public class ICWeightCenterData implements Cloneable {
    public boolean isStabilized; // 是否稳定
    public long time; // 数据生成时间戳
    public int precision_kg; // 精度 单位 kg
    public int precision_lb; // 精度 单位 lb
    public int precision_st_lb; // 精度 单位 st lb
    public int kg_scale_division; // 分度值 单位 kg
    public int lb_scale_division; // 分度值 单位 lb
    public int leftPercent; // 左边占比 %
    public int rightPercent; // 右边占比 %
    public int left_weight_g; // 左边 单位 g
    public double left_weight_kg; // 左边 单位 kg
    public double left_weight_lb; // 左边 单位 lb
    public int left_weight_st; // 左边 单位 st
    public double left_weight_st_lb; // 左边 单位 st lb
    public int right_weight_g; // 右边 单位 g
    public double right_weight_kg; // 右边 单位 kg
    public double right_weight_lb; // 右边 单位 lb
    public int right_weight_st; // 右边 单位 st
    public double right_weight_st_lb; // 右边 单位 st lb

    @Override
    public ICWeightCenterData clone() {
        try {
            // super.clone copies every field, and all fields are primitives, so the copy shares
            // nothing with the original.
            return (ICWeightCenterData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only if the clone call throws, which cannot happen while this class implements
        // Cloneable.
        return null;
    }
}
