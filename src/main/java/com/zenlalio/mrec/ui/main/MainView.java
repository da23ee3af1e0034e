package com.zenlalio.mrec.ui.main;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * View contract for MainPresenter.
 */
public interface MainView extends BaseView {
    /** The saved login is no longer valid: back to the login screen. */
    void goToLogin();

    /** Called before an incoming call the user accepted is answered. */
    void onViewReady();
}
