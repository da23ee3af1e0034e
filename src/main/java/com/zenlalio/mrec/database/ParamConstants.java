/*
 * Third-party login kinds, as the enum constants QQ and WX.
 */
package com.zenlalio.mrec.database;

public class ParamConstants {

    /** 第三方登录类型 */
    public enum LOGIN_TYPE {
        QQ, WX
    }
}
