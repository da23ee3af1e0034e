/*
 * Marker view type for the change-password screen; it adds no methods.
 */
package com.zenlalio.mrec.ui.main.mine.set.changpwd;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ChangePasswordView extends BaseView
{
}
