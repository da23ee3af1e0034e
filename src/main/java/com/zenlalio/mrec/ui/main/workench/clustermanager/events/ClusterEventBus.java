/*
 * Static helpers that post cluster events on the default greenrobot EventBus, where subscribers
 * receive them by event class: UserStateEvent, ToggleEvent, UserListEvent with a user list and
 * group id, or UserBean.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.events;

import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 集群操作事件总线
 */
public class ClusterEventBus extends EventPoster {

    public static void postEvent(UserStateEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void postToggle(boolean work) {
        EventBus.getDefault().post(new ToggleEvent(work));
    }

    public static void postUserList(List<UserBean> listUserBeans, int groupId) {
        EventBus.getDefault().post(new UserListEvent(listUserBeans, groupId));
    }

    /**
     * The bean is posted as it is, so a subscriber must take UserBean itself as the event type.
     */
    public static void postUser(UserBean user) {
        EventBus.getDefault().post(user);
    }
}
