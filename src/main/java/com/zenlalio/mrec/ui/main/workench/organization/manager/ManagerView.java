/*
 * Callbacks through which ManagerPresenter reports each request's code ("0" means success, "-1" a
 * transport failure) together with a message.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ManagerView extends BaseView {
    void onMoveResult(String result, String msg);
    void onAddResult(String result,String msg);
    void onRemoveResult(String result,String msg);
}
