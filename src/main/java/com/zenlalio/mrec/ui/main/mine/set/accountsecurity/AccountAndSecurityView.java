/*
 * Marker view type for the account screen; it adds no methods.
 */
package com.zenlalio.mrec.ui.main.mine.set.accountsecurity;

import com.zenlalio.mrec.ui.base.BaseView;

public interface AccountAndSecurityView extends BaseView
{
}
