/*
 * Presenter for ConnectView screens; it adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.connect;

import com.zenlalio.mrec.ui.base.Presenter;

public class ConnectPresenter<V extends ConnectView> extends Presenter<V> {
}
