/*
 * View contract for the avatar screen that declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.info.headicon;

import com.zenlalio.mrec.ui.base.BaseView;

public interface HeadIconView extends BaseView {
}
