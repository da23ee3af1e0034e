/*
 * Presenter for the privacy screen, adding nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy;

import com.zenlalio.mrec.ui.base.Presenter;

public class PrivacyPresenter<V extends PrivacyView> extends Presenter<V>
{
}
