/*
 * Holds the provider interface the chat screens use to look up a user by account.
 */
package yx.easeui.controller;

import yx.easeui.domain.EaseUser;

/**
 * 聊天界面的用户资料
 */
public class EaseUI {
    /**
     * 按聊天账号提供用户的名称和头像
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
