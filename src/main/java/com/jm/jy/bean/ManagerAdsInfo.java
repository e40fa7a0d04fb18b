/*
 * Mirrors the manager's ads JSON that NtsApplication saves and parses; its field names must match
 * the JSON keys, including each dial banner's image and id.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 管家广告信息(保存为 manager_adsInfo)
 */
public class ManagerAdsInfo {
    public String appname;
    public String bulletin;
    public String companyurl;
    public String customcontacts;
    public String callback_tones;
    public String shelterimg;
    public List<Dialbanner> dialbanner;

    public static class Dialbanner {
        public String ico;
        public String id;
    }
}
