/*
 * View contract for group creation, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.communication.group;

import com.zenlalio.mrec.ui.base.BaseView;

public interface AddGroupView extends BaseView {
}
