/*
 * Presenter for the landline screen that adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.info.landlin;

import com.zenlalio.mrec.ui.base.Presenter;

public class LandLinePresenter<V extends LandLineView> extends Presenter<V> {
}
