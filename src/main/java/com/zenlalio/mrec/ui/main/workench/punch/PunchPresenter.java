/*
 * Presenter for the punch screen, adding nothing to its base.
 */
package com.zenlalio.mrec.ui.main.workench.punch;

import com.zenlalio.mrec.ui.base.Presenter;

public class PunchPresenter<V extends PunchView> extends Presenter<V> {
}
