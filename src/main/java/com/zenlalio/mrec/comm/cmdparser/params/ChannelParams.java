/*
 * Stores one channel string, set as given, on top of BaseCmd.
 */
package com.zenlalio.mrec.comm.cmdparser.params;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class ChannelParams extends BaseCmd {
    private String channel;

    public void setChannel(String v){
        channel = v;
    }
}
