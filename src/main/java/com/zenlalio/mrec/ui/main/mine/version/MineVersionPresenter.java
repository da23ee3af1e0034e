/*
 * Presenter for the version screen; adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.version;

import com.zenlalio.mrec.ui.base.Presenter;

public class MineVersionPresenter<V extends MineVersionView> extends Presenter<V> {

}
