package com.dallavan.hcn.pub.activity.app.service.medicineremind;

/**
 * 更新当日还没有服药的提醒列表
 *
 */
public class UpdateTodyRemindEvent {
}
