/*
 * Presenter for the release-notes screen; adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.version.history;

import com.zenlalio.mrec.ui.base.Presenter;

public class VersionHistoryContentPresenter<V extends VersionHistoryContentView> extends Presenter<V> {

}
