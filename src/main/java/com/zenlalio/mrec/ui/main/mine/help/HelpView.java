/*
 * Marker view type for the help screen, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.help;

import com.zenlalio.mrec.ui.base.BaseView;

public interface HelpView extends BaseView {
}
