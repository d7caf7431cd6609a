/*
 * Stand-in for the Easemob chat SDK 2.x group manager, written for this app; not the vendor's
 * code. Groups live in memory only, so loading them just marks them as loaded. A new group holds
 * its owner (the logged-in user) and the given members; the groups listed are those of the
 * logged-in user.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final List<EMGroup> GROUPS = new CopyOnWriteArrayList<EMGroup>();

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private volatile boolean groupsLoaded;

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
        groupsLoaded = true;
    }

    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
            throws EaseMobException {
        String owner = EMChatManager.getInstance().getCurrentUserName();
        if (owner == null || groupName == null || groupName.length() == 0) {
            throw new EaseMobException(EMChatManager.UNAUTHORIZED, "not logged in or no group name");
        }
        String[] all = new String[members.length + 1];
        all[0] = owner;
        System.arraycopy(members, 0, all, 1, members.length);
        EMGroup group = new EMGroup(String.valueOf(System.nanoTime()), groupName, all);
        GROUPS.add(group);
        return group;
    }

    public List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<EMGroup>();
        for (EMGroup group : GROUPS) {
            if (group.getMembers().contains(EMChatManager.getInstance().getCurrentUserName())) {
                mine.add(group);
            }
        }
        return mine;
    }

    boolean isGroupsLoaded() {
        return groupsLoaded;
    }
}
