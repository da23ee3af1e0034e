/*
 * View contract for the release-notes screen, with no methods beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.version.history;

import com.zenlalio.mrec.ui.base.BaseView;

public interface VersionHistoryContentView extends BaseView {

}
