/*
 * Carries the device of an add or remove operation, with two callback-and-code pairs, one for each
 * kind of operation. A reader tells which operation happened by which pair is filled, so both
 * pairs need a null check.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

/// 添加或删除设备的结果, 只有与操作对应的回调会被设置
public class ICWUDeviceOperateModel {
    public ICDevice device;
    public ICConstant.ICAddDeviceCallBack addCallback;
    public ICConstant.ICAddDeviceCallBackCode addCode;
    public ICConstant.ICRemoveDeviceCallBack removeCallback;
    public ICConstant.ICRemoveDeviceCallBackCode removeCode;
}
