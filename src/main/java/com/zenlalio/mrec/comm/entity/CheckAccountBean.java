/*
 * Server reply to a mobile-number check: a result code and, inside data, the role type that the
 * number holds.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 检查手机号应答
 */

public class CheckAccountBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String roleType;

        public String getRoleType() {
            return roleType;
        }
    }
}
