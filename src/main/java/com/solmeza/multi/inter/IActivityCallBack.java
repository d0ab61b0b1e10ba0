/*
 * Receives the results of an activity sync: each synced record, the progress percentage,
 * completion or timeout, and the activity count.
 */
package com.solmeza.multi.inter;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;

/**
 * 活动（多运动）数据同步的回调
 */
public interface IActivityCallBack {

    void syncingActivityDataReply(SportData sportData);

    void syncActivityDataCompleteReply();

    void syncActivityProcessBarReply(int percent);

    void syncActivityDataTimeOutReply();

    void getActivityCountReply(GetActivityCount count);
}
