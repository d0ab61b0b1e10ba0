/*
 * Payload for device add and remove requests: the devices concerned plus one callback for adding
 * and one for removing.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.publish;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

public class ICWPManagerDevicesModel extends ICWPBaseModel {
    public List<ICDevice> devices;
    public ICConstant.ICAddDeviceCallBack addCallback;
    public ICConstant.ICRemoveDeviceCallBack removeCallback;
}
