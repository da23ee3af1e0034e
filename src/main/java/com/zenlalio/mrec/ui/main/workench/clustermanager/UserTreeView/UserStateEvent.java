/*
 * Immutable event carrying a user, its UserTree.TYPE and a level. The presenter receives it on the
 * main thread and hands it to the view.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView;

import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

public class UserStateEvent {
    private UserBean bean;
    private UserTree.TYPE type;
    private int level;

    public UserStateEvent(UserTree.TYPE type, UserBean user) {
        // Level defaults to 0 when it is not given.
        this(type, user, 0);
    }

    public UserStateEvent(UserTree.TYPE type, UserBean user, int level) {
        bean = user;
        this.type = type;
        this.level = level;
    }


    public UserBean getBean() {
        return bean;
    }

    public UserTree.TYPE getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }
}
