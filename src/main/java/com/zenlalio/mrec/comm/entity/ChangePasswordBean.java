/*
 * Server reply to a password change, carrying only a result code and an error text.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 服务器应答: code 返回码, errMsg 错误描述
 */

public class ChangePasswordBean {

    private String code;
    private String errMsg;

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
