/*
 * Callback interface for user records and stored body measurements: creation, updates, bulk reads,
 * deletion by index and selecting a user to weigh.
 */
package com.cyrevo.sdk;

/**
 * 暂时用不到
 */

public interface IDateListenerUnuse {

    void onCreateUser(int userId);

    void onUpdateUser(int userId);

    void onReadUserInfos(UserInfo[] userInfos);

    void onReadUserBodyInfos(BodyInfo[] bodyInfos);

    void onDelUser(int index);

    void onDelUserBodyInfos(int index);

    /**
     * 选中用户
     * @param index 用户下标
     */
    void onWeighSelectUser(int index);
}
