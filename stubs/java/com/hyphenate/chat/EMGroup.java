// Stand-in for the Hyphenate chat SDK's EMGroup (com.hyphenate, not served by any registry).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** The members other than the owner; the list is the group's own. */
    public List<String> getMembers() {
        return members;
    }

    public List<String> getAdminList() {
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return groupName;
    }
}
