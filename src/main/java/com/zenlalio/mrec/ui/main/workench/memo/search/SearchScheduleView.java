/*
 * Marker view type for the schedule search presenter; adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.memo.search;

import com.zenlalio.mrec.ui.base.BaseView;

public interface SearchScheduleView extends BaseView {
}
