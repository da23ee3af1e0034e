/*
 * Holds one device or organization entry of the user tree as public fields; TreeUtils.toTreeNode
 * reads the three annotated fields by reflection, using id as the node label, pid as the parent
 * group id and isArea as the organization flag.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeArea;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeId;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeParentId;

import java.io.Serializable;

public class UserBean implements Serializable {
    /**
     * When isArea is true this id must parse as an integer, because TreeUtils.linkParents compares
     * it with other nodes' pid through Integer.valueOf.
     */
    @NodeId
    public String id;
    @NodeParentId
    public int pid;
    public String devid;
    public String devtype;
    public String name;
    public String lng;//经度
    public String lat;//纬度
    public String mediaIp;
    public String sid;
    public String devpoint;
    public String sn;
    public int port;
    public int battery;
    @NodeArea
    public boolean isArea= false;

    public boolean Online=false;
    public boolean call;
    public boolean vrcd;
    public boolean arcd;
    public int subtype;

    public boolean isZFY =false;

    public UserBean() {
        this.battery = 0;
    }

    @Override
    public String toString() {
        return "User--> Area:" + isArea + " name=" + name + " id=" + id +" areaid="+pid+" ip="+mediaIp+" port="+port+" sid="+sid+" devid="+devid+" point="+devpoint+" sn="+sn +" type="+devtype+"  subtype = "+subtype;
    }
}
