/*
 * Presenter for the help content screen, adding nothing to its base.
 */
package com.zenlalio.mrec.ui.main.mine.help.content;

import com.zenlalio.mrec.ui.base.Presenter;

public class HelpContentPresenter<V extends HelpContentView> extends Presenter<V> {

}
