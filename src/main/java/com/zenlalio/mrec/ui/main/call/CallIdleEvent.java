/*
 * Empty marker event that carries no data, so only its type matters.
 */
package com.zenlalio.mrec.ui.main.call;

public class CallIdleEvent {
    public CallIdleEvent() {

    }
}
