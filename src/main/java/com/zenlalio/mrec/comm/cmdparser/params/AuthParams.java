/*
 * Stores a username and a password, each assigned as given by its setter, on top of BaseCmd.
 */
package com.zenlalio.mrec.comm.cmdparser.params;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class AuthParams extends BaseCmd {
    private String username;
    private String password;

    public void setUsername (String v){
        username = v;
    }

    public void setPassword (String v){
        password = v;
    }
}
