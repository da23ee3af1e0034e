/*
 * View type for the privacy screen, declaring nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy;

import com.zenlalio.mrec.ui.base.BaseView;

public interface PrivacyView extends BaseView
{
}
