/*
 * Maps a UserBean to a long user id.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.callback;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

public interface UserIdProvider {
    long getUserId(UserBean user);
}
