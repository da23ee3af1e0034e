/*
 * Empty view contract that WorkClockPresenter binds to; adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.workclock;

import com.zenlalio.mrec.ui.base.BaseView;

public interface WorkClockView extends BaseView {
}
