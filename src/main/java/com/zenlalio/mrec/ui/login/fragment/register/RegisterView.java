/*
 * View contract for registration screens that declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

import com.zenlalio.mrec.ui.base.BaseView;

public interface RegisterView extends BaseView {

}
