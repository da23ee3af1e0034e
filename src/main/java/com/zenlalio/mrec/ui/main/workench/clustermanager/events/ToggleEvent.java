/*
 * Event carrying one on/off flag, posted by ClusterEventBus.postToggle.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.events;

/**
 * 开关状态事件
 */
public class ToggleEvent {
    public ToggleEvent(boolean work) {
        enabled = work;
    }
    public boolean enabled;
}
