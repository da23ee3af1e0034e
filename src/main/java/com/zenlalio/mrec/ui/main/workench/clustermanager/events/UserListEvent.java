package com.zenlalio.mrec.ui.main.workench.clustermanager.events;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import java.util.List;

/**
 * A user list from the cluster server: type 0 the online query, 1 a search. The list is null when
 * the request failed.
 */
public class UserListEvent {
    private final List<UserBean> users;
    private final int type;

    public UserListEvent(List<UserBean> users, int type) {
        this.users = users;
        this.type = type;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public int getType() {
        return type;
    }
}
