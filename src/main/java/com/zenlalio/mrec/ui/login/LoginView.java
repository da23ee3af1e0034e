package com.zenlalio.mrec.ui.login;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * Login对应的View，只作为接口使用.
 */
public interface LoginView extends BaseView {
}
