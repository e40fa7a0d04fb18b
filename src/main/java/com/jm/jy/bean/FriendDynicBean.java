/*
 * Carries one friend's post with its text, place, time, like count and picture thumbnails; it is
 * Serializable, so it can travel in an Intent or Bundle.
 */
package com.jm.jy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友动态
 */
public class FriendDynicBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String avatar;
    public String nickname;
    public String msg;
    public String location;
    public String created;
    public String praise_num;
    public List<files> files;

    public static class files implements Serializable {
        private static final long serialVersionUID = 1L;

        public String thumbnails_phone;
    }
}
