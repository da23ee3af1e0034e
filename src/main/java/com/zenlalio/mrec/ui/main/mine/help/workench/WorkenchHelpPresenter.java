/*
 * Presenter for the workench help list, adding nothing to its base.
 */
package com.zenlalio.mrec.ui.main.mine.help.workench;

import com.zenlalio.mrec.ui.base.Presenter;

public class WorkenchHelpPresenter<V extends WorkenchHelpView> extends Presenter<V> {

}
