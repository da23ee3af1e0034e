/*
 * Presenter for the registration-choice screen; it adds nothing to Presenter.
 */
package com.zenlalio.mrec.ui.login.select;

import com.zenlalio.mrec.ui.base.Presenter;

public class SelectRegisterPresenter<V extends SelectRegisterView>  extends Presenter<V> {

}
