/*
 * Groups an order's appointment, execution, confirmation and cancellation records; each stays null
 * until assigned.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class OrderDetailsVo extends BaseVo {
    public OrderDetailsAppointmentVo appointment;
    public OrderDetailsServiceVo excuteeappoints;
    public OrderDetailsConfirmVo sureappoints;
    public OrderDetailsCancelVo cancelappoints;
}
