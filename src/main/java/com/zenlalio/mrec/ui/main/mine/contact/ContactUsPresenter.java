/*
 * Presenter for the contact screen, adding nothing to the base attach and detach.
 */
package com.zenlalio.mrec.ui.main.mine.contact;

import com.zenlalio.mrec.ui.base.Presenter;

public class ContactUsPresenter<V extends ContactUsView> extends Presenter<V> {

    public ContactUsPresenter() {
    }
}
