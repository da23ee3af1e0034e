/*
 * Stores one host string, set as given, on top of BaseCmd.
 */
package com.zenlalio.mrec.comm.cmdparser.params;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class HostParams extends BaseCmd {
    private String host;

    public void setHost(String v){
        host = v;
    }
}
