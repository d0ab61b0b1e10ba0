/*
 * Extends the personal profile with relation, review status and selection state. It makes identity
 * follow mpiId, so lists refetched from the server match earlier selections.
 */
package com.dallavan.hcn.pub.model.my;

/**
 * 家庭成员（含本人）：一个人的个人信息，加上与本人的关系和审核状态
 */
public class FamilyVo extends UserInfoVo {
    private static final long serialVersionUID = 1L;
    // 与本人的关系，"0" 为本人
    public String relation;
    // 状态，1：审核中，2：审核通过
    public String status;
    // 是否已实名，"1" 为已实名
    public String certified;
    public String idCardVerifyFlag;
    public String isDeleteStatus;
    public String uid;
    // 在选择列表中是否选中
    public boolean isSelected;

    /**
     * 同一个人（mpiId 相同）即相等：重新取回的列表与已选中的成员要能对上
     */
    @Override
    public boolean equals(Object o) {
        // Any FamilyVo subclass can match. Two objects whose mpiId is null are equal only when
        // they are the same instance.
        if (this == o) return true;
        if (!(o instanceof FamilyVo)) return false;
        return mpiId != null && mpiId.equals(((FamilyVo) o).mpiId);
    }

    @Override
    public int hashCode() {
        // A null mpiId hashes to 0, which stays consistent with equals, so the pair works in
        // HashSet and HashMap.
        return mpiId == null ? 0 : mpiId.hashCode();
    }

}
