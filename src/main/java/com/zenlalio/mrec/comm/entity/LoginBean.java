/*
 * Server reply to a login: a result code, an error text and, in data, the session token together
 * with the account's names, mobile number, cloud space, application status, group number and role.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 登录应答
 */

public class LoginBean {

    private String code;
    private String errMsg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        /**
         * The nickname and the full name are separate fields, and either can be null.
         */
        private String nickName;
        private String fullName;
        private String mobile;
        private String disk; // 云空间容量, MB
        /**
         * The application status, group number and role all stay as the strings the server sends.
         */
        private String applyStatus;
        private String groupNumber;
        private String roleType;

        public String getToken() {
            return token;
        }

        public String getNickName() {
            return nickName;
        }

        public String getFullName() {
            return fullName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDisk() {
            return disk;
        }

        public String getApplyStatus() {
            return applyStatus;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getRoleType() {
            return roleType;
        }
    }
}
