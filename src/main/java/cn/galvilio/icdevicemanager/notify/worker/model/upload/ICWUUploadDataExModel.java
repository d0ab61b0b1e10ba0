package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/// 分步上报的测量数据, model 的类型随 step 而定
public class ICWUUploadDataExModel {
    public ICConstant.ICMeasureStep step;
    /**
     * Untyped: cast by step, and a cast that does not match throws ClassCastException.
     */
    public Object model;
}
