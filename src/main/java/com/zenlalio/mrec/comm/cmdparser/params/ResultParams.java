/*
 * Stores one result string, set as given, on top of BaseCmd.
 */
package com.zenlalio.mrec.comm.cmdparser.params;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class ResultParams extends BaseCmd {
    private String result;

    public void setResult(String v){
        result = v;
    }
}
