package com.zenlalio.mrec.ui.login.fragment.login;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * View contract for LoginPresenter; it adds nothing to BaseView.
 */
public interface LoginView extends BaseView {
}
