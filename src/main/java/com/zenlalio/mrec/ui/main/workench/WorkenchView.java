/*
 * View contract for the workbench screen, declaring nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.workench;

import com.zenlalio.mrec.ui.base.BaseView;

public interface WorkenchView extends BaseView {
}
