package com.dallavan.hcn.pub.activity.app.service.medicineremind;

/**
 * 更新已服药的提醒列表
 *
 */
public class UpdateHistoryRemindEvent {
}
