/*
 * Marker view type for the organization presenter; adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.organization;

import com.zenlalio.mrec.ui.base.BaseView;

public interface OrganizationView extends BaseView {
}
