/*
 * Empty marker event that OrderDetailsActivity posts on EventBus after a successful cancellation.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

public class OrderRecordEvent {
    public OrderRecordEvent() {
    }
}
