// Stand-in for MobTech SMSSDK's EventHandler (cn.smssdk, not served by any registry).
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
