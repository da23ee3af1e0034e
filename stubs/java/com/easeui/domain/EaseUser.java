// Stand-in for EaseUser (com.easeui, a fork of Easemob EaseUI that no registry serves): a chat contact.
package com.easeui.domain;

public class EaseUser {
    private final String username;
    private String nickname;
    private String avatar;
    private String token;
    public String fullName;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nickname, or the user name while none is set. */
    public String getNickname() {
        return nickname != null ? nickname : username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The nickname's first letter in upper case, or "#" when it does not start with a letter. */
    public String getInitialLetter() {
        String name = getNickname();
        char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
