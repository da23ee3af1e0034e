/*
 * Presenter for the forgot-password screen, adding nothing to Presenter.
 */
package com.zenlalio.mrec.ui.login.forget;

import com.zenlalio.mrec.ui.base.Presenter;

public class ForgetPresenter<V extends ForgetView> extends Presenter<V> {
}
