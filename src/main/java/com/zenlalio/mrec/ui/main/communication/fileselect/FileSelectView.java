/*
 * View contract for file selection, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.communication.fileselect;

import com.zenlalio.mrec.ui.base.BaseView;

public interface FileSelectView extends BaseView {
}
