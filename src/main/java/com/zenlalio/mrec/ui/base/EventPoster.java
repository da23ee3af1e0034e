/*
 * Static helpers that post to the default EventBus. One wraps a target, message and extras map
 * into a MessageEvent; the other posts a StorageFileEntry as it is.
 */
package com.zenlalio.mrec.ui.base;

import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class EventPoster
{
    public static void post(Object target, EventbusMessage message, Map extras)
    {
        EventBus.getDefault().post(new MessageEvent(target, message, extras));
    }

    public static void post(StorageFileEntry fileEntry)
    {
        EventBus.getDefault().post(fileEntry);
    }
}
