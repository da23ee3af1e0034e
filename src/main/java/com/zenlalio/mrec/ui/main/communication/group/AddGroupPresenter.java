/*
 * Presenter for the group-creation screen, adding nothing beyond its base Presenter.
 */
package com.zenlalio.mrec.ui.main.communication.group;

import com.zenlalio.mrec.ui.base.Presenter;

public class AddGroupPresenter<V extends AddGroupView> extends Presenter<V> {
}
