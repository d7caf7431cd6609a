/*
 * Stand-in for the Easemob chat SDK 2.x group manager, written for this app; not the vendor's
 * code. Groups live in memory only, so loading them just marks them as loaded.
 */
package com.easemob.chat;

public class EMGroupManager {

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

    boolean isGroupsLoaded() {
        return groupsLoaded;
    }
}
