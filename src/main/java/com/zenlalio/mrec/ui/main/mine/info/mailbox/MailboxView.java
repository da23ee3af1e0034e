/*
 * View contract for the mailbox screen that declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.info.mailbox;

import com.zenlalio.mrec.ui.base.BaseView;

public interface MailboxView extends BaseView {
}
