/*
 * Marker contract for the punch screen, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.punch;

import com.zenlalio.mrec.ui.base.BaseView;

public interface PunchView extends BaseView {
}
