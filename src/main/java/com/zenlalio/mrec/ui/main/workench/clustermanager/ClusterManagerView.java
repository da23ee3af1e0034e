/*
 * Calls the cluster manager screen accepts from code that holds it, such as
 * ClusterManagerPresenter: online state, device events, loaded user lists, and clearing of users
 * and map.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager;

import com.zenlalio.mrec.ui.base.BaseView;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import java.util.List;

public interface ClusterManagerView extends BaseView {
    void setOnlineState(boolean isOnline);

    void onDeviceEvent(UserStateEvent event);

    void onUserListLoaded(List<UserBean> data, int type);

    void onUsersCleared();

    void onMapCleared();
}
