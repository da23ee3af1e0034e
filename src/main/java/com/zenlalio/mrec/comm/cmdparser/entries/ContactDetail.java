/*
 * Holds five public string fields for one contact record and adds no behaviour to BaseCmd.
 */
package com.zenlalio.mrec.comm.cmdparser.entries;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

public class ContactDetail extends BaseCmd {
    public String phone;
    public String alias;
    public String title;
    public String company;
    public String remark;
}
