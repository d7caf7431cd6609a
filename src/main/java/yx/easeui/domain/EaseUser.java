/*
 * A chat user record filled through setters; only nick and avatar can be read back.
 */
package yx.easeui.domain;

/**
 * 聊天用户：账号、名称、首字母和头像地址
 */
public class EaseUser {
    private String eid;
    private String username;
    private String nick;
    private String initialLetter;
    private String avatar;

    public EaseUser(String username) {
        // Only username is set here. nick and avatar stay null until set, so getNick and getAvatar
        // may return null.
        this.username = username;
    }

    public void setEid(String eid) { this.eid = eid; }
    public void setUsername(String username) { this.username = username; }
    public void setNick(String nick) { this.nick = nick; }
    public void setInitialLetter(String initialLetter) { this.initialLetter = initialLetter; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNick() { return nick; }
    public String getAvatar() { return avatar; }
}
