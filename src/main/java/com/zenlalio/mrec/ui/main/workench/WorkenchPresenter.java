/*
 * Presenter bound to a WorkenchView; adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.workench;

import com.zenlalio.mrec.ui.base.Presenter;

public class WorkenchPresenter<V extends WorkenchView> extends Presenter<V> {

}
