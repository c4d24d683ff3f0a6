/* Stand-in for the Easemob/Hyphenate IM SDK's EMChatRoom: a chat room on EMServer, with its members. */
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMChatRoom {
    private final String id;
    private final String name;
    final Set<String> members = new LinkedHashSet<>();

    EMChatRoom(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
