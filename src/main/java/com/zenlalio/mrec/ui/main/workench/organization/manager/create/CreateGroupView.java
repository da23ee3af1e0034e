/*
 * Contract through which the presenter reports a group creation outcome to its screen.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager.create;

import com.zenlalio.mrec.comm.entity.CreateGroup;
import com.zenlalio.mrec.ui.base.BaseView;

public interface CreateGroupView extends BaseView {

    void onCreateGroupResult(String code, String errMsg, CreateGroup result);

}
