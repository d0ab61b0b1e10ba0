package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;
import com.dallavan.hcn.pub.model.CertificateVo;

/**
 * 家庭成员（含本人）
 */
public class FamilyVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String mpiId;
    public String personName;
    public CertificateVo certificate;
    public String sex;
    public String dob;
    public String phoneNo;
    public String avatar;
    public String virtualCardNum;
    // 在选择列表中是否选中
    public boolean isSelected;

    /**
     * 同一个人（mpiId 相同）即相等：重新取回的列表与已选中的成员要能对上
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FamilyVo)) return false;
        return mpiId != null && mpiId.equals(((FamilyVo) o).mpiId);
    }

    @Override
    public int hashCode() {
        return mpiId == null ? 0 : mpiId.hashCode();
    }
}
