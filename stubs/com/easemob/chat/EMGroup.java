/*
 * Stand-in for the Easemob chat SDK 2.x group, written for this app; not the vendor's code.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final List<String> members;

    EMGroup(String groupId, String groupName, String[] members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = new ArrayList<String>(Arrays.asList(members));
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public List<String> getMembers() { return new ArrayList<String>(members); }
}
