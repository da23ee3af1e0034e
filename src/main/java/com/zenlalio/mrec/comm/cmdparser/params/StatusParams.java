/*
 * Keeps a status code string and a success flag that is derived from a second string.
 */
package com.zenlalio.mrec.comm.cmdparser.params;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class StatusParams extends BaseCmd {
    private String code;
    private boolean success;

    public void setCode(String v){
        code = v;
    }

    /**
     * success becomes true only for exactly "00" and false for any other string, such as "0" or
     * "000". A null argument leaves the previous value unchanged, which is false if it was never
     * set.
     */
    public void setSuccess(String v){
        if(v != null){
            success = v.equals("00");
        }
    }
}
