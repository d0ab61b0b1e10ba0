/*
 * Holds the answer to a sign-info query as one DocInfoBean nested in the outer object. The bean
 * carries the doctor, team, organisation, protocol and sign-period details, mostly as strings,
 * plus an int sign id. Both classes extend BaseVo and use plain getters and setters, except for
 * three public fields that have no accessors. The only derived value is getJobTitle, which turns
 * the stored docType code into a display label.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.model.BaseVo;

public class QuerySignInfoVo extends BaseVo{

    /**
     * Only state of the wrapper; getDocInfo returns null until setDocInfo has been called.
     */
    private DocInfoBean docInfo;

    public DocInfoBean getDocInfo() {
        return docInfo;
    }

    public void setDocInfo(DocInfoBean docInfo) {
        this.docInfo = docInfo;
    }


    /**
     * Static nested class, so it can be built and filled on its own, without an outer
     * QuerySignInfoVo instance.
     */
    public static class DocInfoBean extends BaseVo {

        private String nowDate;

        private String teamName;
        private String avatarFileId;
        private String path;
        private String docType;
        private String introduce;
        private String endDate;
        private String beginDate;
        private String orgName;
        private String teamId;
        private String orgId;
        private String doctorId;
        private String name;
        private String protocolId;
        private String mpiId;
        /**
         * Primitive int, so an unset sign id reads as 0 and callers cannot tell a missing id from
         * a real 0.
         */
        private int signId;
        /**
         * Public fields with no getters or setters; callers read and write them directly on the
         * bean.
         */
        public String typeName,contactName,contactPhone;

        public String getNowDate() {
            return nowDate;
        }

        public void setNowDate(String nowDate) {
            this.nowDate = nowDate;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public int getSignId() {
            return signId;
        }

        public void setSignId(int signId) {
            this.signId = signId;
        }

        public String getMpiId() {
            return mpiId;
        }

        public void setMpiId(String mpiId) {
            this.mpiId = mpiId;
        }

        public String getDocType() {
            return docType;
        }

        /**
         * Derives a label from docType rather than returning a stored field: it checks for
         * emptiness, then compares against fixed codes in order and returns the first match. For
         * example "03" and "3" both give the third label, while "7", "10" or " 1" (with a space)
         * fall through to the final else.
         */
        public String getJobTitle() {
            // Runs before any equals call, so the comparisons below only run when
            // StringUtil.isEmpty reports a non-empty code.
            if (StringUtil.isEmpty(docType)) {
                return "其他";
            }
            // equals is exact, so each code is accepted in both its one-digit and zero-padded
            // two-digit form and in no other spelling.
            if (docType.equals("1") || docType.equals("01")) {
                return "全科医生";
            }else if (docType.equals("2") || docType.equals("02")) {
                return "全科护士";
            }else if (docType.equals("3") || docType.equals("03")) {
                return "公卫医师";
            }else if (docType.equals("4") || docType.equals("04")) {
                return "公卫护士";
            }else if (docType.equals("5") || docType.equals("05")) {
                return "计生医生";
            }else if (docType.equals("6") || docType.equals("06")) {
                return "中医师";
            }else if (docType.equals("9") || docType.equals("09")) {
                return "其他";
            } else {
                return "其他";
            }
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getProtocolId() {
            return protocolId;
        }

        public void setProtocolId(String protocolId) {
            this.protocolId = protocolId;
        }

        public String getAvatarFileId() {
            return avatarFileId;
        }

        public void setAvatarFileId(String avatarFileId) {
            this.avatarFileId = avatarFileId;
        }
    }
}
