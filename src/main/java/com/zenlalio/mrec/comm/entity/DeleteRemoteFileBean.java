/*
 * Server reply to a cloud file delete: a result code and a nested list of paths.
 */
package com.zenlalio.mrec.comm.entity;

import java.util.List;

/**
 * 删除云端文件应答, data.data.paths 为未能删除的文件
 */

public class DeleteRemoteFileBean {

    private String code;
    private DataBeanX data;

    public String getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * Null when the reply has no list. An empty list reports no failed paths.
             */
            private List<String> paths;

            public List<String> getPaths() {
                return paths;
            }
        }
    }
}
