/*
 * Marker view contract for this screen, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.dataonline;

import com.zenlalio.mrec.ui.base.BaseView;

public interface DataOnlineView extends BaseView {
}
