/*
 * Marker view type for the notification screen; it adds no methods.
 */
package com.zenlalio.mrec.ui.main.mine.set.notification;

import com.zenlalio.mrec.ui.base.BaseView;

public interface NewMsgNotifView extends BaseView
{
}
