/*
 * View contract for the workench help list; declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.help.workench;

import com.zenlalio.mrec.ui.base.BaseView;

public interface WorkenchHelpView extends BaseView { }
