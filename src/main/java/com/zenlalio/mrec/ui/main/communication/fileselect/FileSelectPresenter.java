/*
 * Presenter for the file selection screen, adding nothing beyond its base Presenter.
 */
package com.zenlalio.mrec.ui.main.communication.fileselect;

import com.zenlalio.mrec.ui.base.Presenter;

public class FileSelectPresenter<V extends FileSelectView> extends Presenter<V> {
}
