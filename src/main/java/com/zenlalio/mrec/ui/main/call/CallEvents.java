/*
 * Posts call events on the default EventBus: call info wrapped in a CallInfoEvent, and empty
 * release and stop markers for subscribers.
 */
package com.zenlalio.mrec.ui.main.call;

import org.greenrobot.eventbus.EventBus;

public class CallEvents {
    public static void postCallInfo(YCallInfo info) {
        EventBus.getDefault().post(new CallInfoEvent(info));
    }

    public static void postReleaseEvent() {
        EventBus.getDefault().post(new CallReleaseEvent());
    }

    public static void postStopEvent() {
        EventBus.getDefault().post(new CallStopEvent());
    }

}
