/*
 * Marker view type for the remark search screen.
 */
package com.zenlalio.mrec.ui.main.workench.remarks.search;

import com.zenlalio.mrec.ui.base.BaseView;

public interface RemarkSearchView extends BaseView {
}
