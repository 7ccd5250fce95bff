package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's EServiceContact (customer-service chat; no registry serves the
 * SDK): the customer-service account and group a chat is opened with.
 */
public class EServiceContact {

    private final String userId;
    private final int groupId;

    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return userId + "@" + groupId;
    }
}
