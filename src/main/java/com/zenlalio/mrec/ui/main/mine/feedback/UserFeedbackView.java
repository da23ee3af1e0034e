/*
 * Marker view type for the feedback screen, with no methods beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.feedback;

import com.zenlalio.mrec.ui.base.BaseView;

public interface UserFeedbackView extends BaseView {
}
