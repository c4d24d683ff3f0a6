/* Stand-in for the Easemob/Hyphenate IM SDK's EMGroup: a group on EMServer, with its owner and members. */
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {
    private final String groupId;
    final String owner;
    final Set<String> members = new LinkedHashSet<>();

    EMGroup(String groupId, String owner) {
        this.groupId = groupId;
        this.owner = owner;
        members.add(owner);
    }

    public String getGroupId() {
        return groupId;
    }
}
