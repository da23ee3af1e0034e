// Stand-in for GroupConversationHelper (com.easeui, a fork of Easemob EaseUI that no registry serves): it keeps no per-group state here,
// so removing a group has nothing to drop.
package com.easeui.helper;

public class GroupConversationHelper {
    private static final GroupConversationHelper instance = new GroupConversationHelper();

    public static GroupConversationHelper getInstance() {
        return instance;
    }

    public void removeGroup(String groupId) {
    }
}
