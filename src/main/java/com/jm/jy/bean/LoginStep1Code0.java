/*
 * Mirrors the login data JSON that NtsApplication parses with fastjson: the chat profile, app
 * texts and links, and two banner lists. Field and nested class names must match the JSON keys, so
 * renaming one leaves it null after parsing.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 登录/刷新用户信息返回的数据(保存为 LoginData)
 */
public class LoginStep1Code0 {

    public iminfo iminfo;
    public app app;
    public List<banner> banner;
    public List<dial_banner> dial_banner;
    public String vip1;
    public String authMobile;

    public static class iminfo {
        public String name;
        public String head_ico;
        public String imid;
        public String address;
        public String birthday;
        public String sex;
        public String constellation;
        public String sign;
    }

    public static class app {
        public String appname;
        public String bulletin;
        public String hotcall;
        public String callback_tones;
        public String client_pay_url;
        public String client_shop_tip;
        public String client_shop_url;
        public String client_find_tip;
        public String recommend_msg;
    }

    public static class banner {
        public String ico;
        public String url;
    }

    /**
     * Same shape as banner, but a separate type for the dial screen's list.
     */
    public static class dial_banner {
        public String ico;
        public String url;
    }
}
