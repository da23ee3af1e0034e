/*
 * Marker view type for the apply screen; it adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.organization.apply;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ApplyView extends BaseView {
}
