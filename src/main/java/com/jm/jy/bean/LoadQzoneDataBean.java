/*
 * Holds a post's comments and likes with their counts, all as strings; each comment names its
 * writer and the user it answers.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 动态详情:评论与点赞
 */
public class LoadQzoneDataBean {
    public String user_id;
    public String comment_num;
    public String praise_num;
    public List<comment> comment;
    public List<praise> praise;

    /**
     * Unlike praise, not static, so each instance is tied to an enclosing LoadQzoneDataBean.
     */
    public class comment {
        public String id;
        public String msg;
        public String created;
        public String head_ico;
        public String comment_nickname;
        public String comment_user_id;
        public String comment_target_nickname;
        public String comment_target_user_id;
    }

    public static class praise {
        public String praise_nickname;
    }
}
