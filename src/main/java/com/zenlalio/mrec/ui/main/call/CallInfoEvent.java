/*
 * Event wrapping a YCallInfo, which CallEvents.postCallInfo posts on EventBus.
 */
package com.zenlalio.mrec.ui.main.call;

public class CallInfoEvent {

    public YCallInfo info;
    public CallInfoEvent(YCallInfo info){
        this.info = info;
    }
}
