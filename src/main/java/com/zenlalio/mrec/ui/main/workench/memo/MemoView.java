/*
 * View type for the memo screen, adding no methods to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.memo;

import com.zenlalio.mrec.ui.base.BaseView;

public interface MemoView extends BaseView {
}
