/*
 * Stores the values that locate one stream: device, channel, timestamp, host, port, token and
 * path. Each value is assigned as given by its setter. Port and timestamp are kept as strings, so
 * nothing here parses or range-checks them.
 */
package com.zenlalio.mrec.comm.cmdparser.streams;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class StreamParams extends BaseCmd{
    private String device;
    private String channel;
    private String timestamp;
    private String host;
    private String port;
    private String token;
    private String path;

    public void setHost(String v){
        host = v;
    }

    public void setPort(String v){
        port = v;
    }

    public void setPath(String v){
        path = v;
    }

    public void setToken(String v){
        token = v;
    }

    public void setDevice(String v){
        device = v;
    }

    public void setChannel(String v){
        channel = v;
    }

    public void setTimestamp(String v){
        timestamp = v;
    }
}
