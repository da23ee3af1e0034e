/*
 * View type for the cancellation screen, declaring nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy.cancelaccount;

import com.zenlalio.mrec.ui.base.BaseView;

public interface CancelAccountView extends BaseView
{
}
