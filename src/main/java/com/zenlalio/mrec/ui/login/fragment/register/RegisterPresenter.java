/*
 * Presenter for registration views that adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

import com.zenlalio.mrec.ui.base.Presenter;

public class RegisterPresenter<V extends RegisterView> extends Presenter<V> {

}
