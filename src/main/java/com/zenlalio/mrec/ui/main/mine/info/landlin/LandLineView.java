/*
 * View contract for the landline screen that declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.info.landlin;

import com.zenlalio.mrec.ui.base.BaseView;

public interface LandLineView extends BaseView {
}
