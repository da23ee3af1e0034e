/*
 * Communication presenter, typed to any CommunicationView, adding nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.communication;

import com.zenlalio.mrec.ui.base.Presenter;

public class CommunicationPresenter<V extends CommunicationView> extends Presenter<V> {
}
