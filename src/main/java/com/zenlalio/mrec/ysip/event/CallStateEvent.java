package com.zenlalio.mrec.ysip.event;

/**
 * A call's state, posted on EventBus by the call engine: 0 idle (the call has ended), 1 incoming
 * and ringing, 2 outgoing and ringing, 3 answered.
 */
public class CallStateEvent {
    public int eventType;
    /** How long the call was answered, in ms (when it ends). */
    public long duration;
    /** The other party's user name. */
    public String remoteName;
    /** The caller is the platform (a PC): it takes our video and sends none. */
    public boolean isAdmin;
    /** An audio-only call. */
    public boolean isLocal;

    public CallStateEvent(int eventType, String remoteName, boolean isAdmin, boolean isLocal, long duration) {
        this.eventType = eventType;
        this.remoteName = remoteName;
        this.isAdmin = isAdmin;
        this.isLocal = isLocal;
        this.duration = duration;
    }
}
