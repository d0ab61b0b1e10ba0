/*
 * Event object carrying a chosen medicine name, posted over EventBus by MedicalSearchActivity.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import com.dallavan.hcn.pub.model.BaseVo;

public class MedicalNameEvent extends BaseVo {
    public String medicineName;

    public MedicalNameEvent(String medicineName) {
        this.medicineName = medicineName;
    }
}
