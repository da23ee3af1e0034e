/*
 * View contract for login fragments; it declares no methods beyond BaseView.
 */
package com.zenlalio.mrec.ui.login.fragment.login;

import com.zenlalio.mrec.ui.base.BaseView;

public interface LoginView extends BaseView {
}
