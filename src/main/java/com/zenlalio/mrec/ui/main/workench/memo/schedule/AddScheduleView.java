/*
 * Marker view type the schedule presenter is bound to; adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.memo.schedule;

import com.zenlalio.mrec.ui.base.BaseView;

public interface AddScheduleView extends BaseView {
}
