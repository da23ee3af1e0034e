/*
 * Empty marker event that CallEvents.postReleaseEvent posts on EventBus.
 */
package com.zenlalio.mrec.ui.main.call;

public class CallReleaseEvent {
}
