/*
 * View contract for the registration-choice screen; it adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.login.select;

import com.zenlalio.mrec.ui.base.BaseView;

public interface SelectRegisterView extends BaseView {

}
