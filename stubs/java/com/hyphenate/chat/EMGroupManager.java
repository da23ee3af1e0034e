// Stand-in for the Hyphenate chat SDK's EMGroupManager (com.hyphenate, not served by any registry): groups created
// here are kept in memory; the "server" knows no others. A user's group lists hold the groups the user owns or is in.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite
    }

    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private long nextId = 100000000000000L;

    EMGroupManager() {
    }

    public synchronized EMGroup createGroup(String groupName, String desc, String[] members, String reason,
                                            EMGroupOptions options) throws HyphenateException {
        if (!EMClient.getInstance().isLoggedIn()) {
            throw new HyphenateException(201, "User is not logged in");
        }
        EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, EMClient.getInstance().getCurrentUser());
        group.getMembers().addAll(Arrays.asList(members));
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The groups that the signed-in user owns or is a member of. */
    public synchronized List<EMGroup> getAllGroups() {
        String user = EMClient.getInstance().getCurrentUser();
        List<EMGroup> joined = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.getOwner().equals(user) || group.getMembers().contains(user)) {
                joined.add(group);
            }
        }
        return joined;
    }

    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups();
    }
}
