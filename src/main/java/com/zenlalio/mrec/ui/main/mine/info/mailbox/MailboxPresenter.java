/*
 * Presenter for the mailbox screen that adds nothing to the base Presenter.
 */
package com.zenlalio.mrec.ui.main.mine.info.mailbox;

import com.zenlalio.mrec.ui.base.Presenter;

public class MailboxPresenter<V extends MailboxView> extends Presenter<V> {
}
