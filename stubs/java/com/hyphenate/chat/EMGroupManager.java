// Stand-in for the Hyphenate chat SDK's EMGroupManager (com.hyphenate, not served by any registry): groups created
// here are kept in memory; the "server" knows no others.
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

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups();
    }
}
