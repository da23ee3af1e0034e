/*
 * Presenter for the avatar screen that adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.info.headicon;

import com.zenlalio.mrec.ui.base.Presenter;

public class HeadIconPresenter<V extends HeadIconView> extends Presenter<V> {
}
