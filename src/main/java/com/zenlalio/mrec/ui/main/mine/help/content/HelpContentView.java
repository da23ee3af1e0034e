/*
 * View contract for the help content screen; declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.help.content;

import com.zenlalio.mrec.ui.base.BaseView;

public interface HelpContentView extends BaseView {
}
