/*
 * Holds one manager post with its text, thumbnail and full picture lists and a video link.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 管家发布的动态
 */
public class ManagerDynamicBean {
    public String id;
    public String tag;
    public String appname;
    public String content;
    public String created;
    public List<String> img_thumb;
    public List<String> imgurl;
    public String videourl;
}
