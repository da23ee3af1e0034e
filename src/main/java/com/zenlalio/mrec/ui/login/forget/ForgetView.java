/*
 * View contract for the forgot-password screen, with no methods of its own.
 */
package com.zenlalio.mrec.ui.login.forget;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ForgetView extends BaseView {
}
