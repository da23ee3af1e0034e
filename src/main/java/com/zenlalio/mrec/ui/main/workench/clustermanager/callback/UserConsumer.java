/*
 * Callback that receives a single UserBean to handle.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.callback;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

public interface UserConsumer {
    void handleUser(UserBean user);
}
