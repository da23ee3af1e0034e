/*
 * Marker contract for the remarks screen, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.remarks;

import com.zenlalio.mrec.ui.base.BaseView;

public interface RemarksView extends BaseView {
}
