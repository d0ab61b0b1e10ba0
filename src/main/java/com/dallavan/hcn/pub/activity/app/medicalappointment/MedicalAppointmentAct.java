package com.dallavan.hcn.pub.activity.app.medicalappointment;

import android.content.Context;
import android.content.Intent;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 体检预约：为一个人预约体检（openMedicalAppointment），或看他的体检预约记录（openMedicalAppointmentRecord）。
 * 暂无界面（由它所属的功能写）。
 */
public class MedicalAppointmentAct extends BaseActivity {

    public static void openMedicalAppointment(Context context, String userId, String certificateType, String name,
                                              String certificateNo, String phone, String sex) {
        Intent intent = new Intent(context, MedicalAppointmentAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("certificateType", certificateType);
        intent.putExtra("name", name);
        intent.putExtra("certificateNo", certificateNo);
        intent.putExtra("phone", phone);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
    }

    public static void openMedicalAppointmentRecord(Context context, String certificateNo) {
        Intent intent = new Intent(context, MedicalAppointmentAct.class);
        intent.putExtra("certificateNo", certificateNo);
        intent.putExtra("record", true);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
    }
}
