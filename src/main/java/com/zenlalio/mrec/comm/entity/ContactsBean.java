/*
 * Server reply carrying the address book: code and errMsg, then data with a total and a flat list
 * in which organisations and members share one entry type. The entry type is Serializable and has
 * a setter for every field. This lets entries be stored and edited locally after the reply is
 * read, as the nickname and avatar changes do.
 */
package com.zenlalio.mrec.comm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录 (组织和成员)
 */
public class ContactsBean {

    private String code;
    private String errMsg;
    private DataBeanX data;

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * The total is kept as the server's string and is not parsed here.
         */
        private String total;
        private List<DataBean> data;

        public String getTotal() {
            return total;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * 组织 (有 parent_id) 或成员 (有 group_id)
         */
        public static class DataBean implements Serializable {
            /**
             * Every field is a string, ids included, so matching one entry against another uses
             * equals, not numeric comparison.
             */
            private String id;
            private String name;
            private String number;
            private String parent_id;
            private String group_id;
            private String full_name;
            /**
             * A member's mobile number. Chat user names are looked up by matching them exactly
             * against this field, and a null here never matches.
             */
            private String user_mobile;
            /**
             * Can hold the server's avatar value or a local file path, once an avatar picture has
             * been saved on the device.
             */
            private String user_avatar;
            /**
             * The role is kept as the server's raw string, in the same form as the roleType fields
             * of the login and account-check replies.
             */
            private String role_type;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getParent_id() {
                return parent_id;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public String getGroup_id() {
                return group_id;
            }

            public void setGroup_id(String group_id) {
                this.group_id = group_id;
            }

            public String getFull_name() {
                return full_name;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public String getUser_mobile() {
                return user_mobile;
            }

            public void setUser_mobile(String user_mobile) {
                this.user_mobile = user_mobile;
            }

            public String getUser_avatar() {
                return user_avatar;
            }

            public void setUser_avatar(String user_avatar) {
                this.user_avatar = user_avatar;
            }

            public String getRole_type() {
                return role_type;
            }

            public void setRole_type(String role_type) {
                this.role_type = role_type;
            }
        }
    }
}
