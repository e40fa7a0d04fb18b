/*
 * Builds every backend endpoint address once, when the class is first loaded, by adding a fixed
 * path to HOME_URL. HOME_URL is read from the app's string resources through
 * NtsApplication.getInstance(), so the application instance must already exist before any constant
 * here is first touched, or class initialisation fails.
 */
package com.jm.jy.utils;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;

/**
 * The backend's addresses. HOME_URL is the string home_url and ends with "/".
 */
public class AppConfig {

    /**
     * Read once per process, so a changed resource is seen only after a restart. None of the paths
     * below starts with "/", so the trailing "/" in the resource is the only thing separating the
     * base from each path.
     */
    public static final String HOME_URL = NtsApplication.getInstance().getString(R.string.home_url);

    /**
     * Every constant is the base followed by "need/" and a lower-case name, e.g. a base ending in
     * "/" plus "need/loginstep1".
     */
    public static final String LOGIN_URL_STEP1 = HOME_URL + "need/loginstep1";
    public static final String LOGIN_URL_STEP2 = HOME_URL + "need/loginstep2";
    public static final String REPLAY_LISTEN = HOME_URL + "need/replaylisten";
    public static final String LOADADSIMG = HOME_URL + "need/loadadsimg";
    public static final String REFRESHUSERINFO = HOME_URL + "need/refreshuserinfo";
    public static final String LOADLOTTERY = HOME_URL + "need/loadlottery";
    public static final String LOTTERY = HOME_URL + "need/lottery";
    public static final String MANAGER_LOGIN_URL = HOME_URL + "need/managerlogin";
    public static final String AUTHMOBILE = HOME_URL + "need/authmobile";
    public static final String CALLERVOICEVERIFY = HOME_URL + "need/callervoiceverify";
    public static final String PERSONINFOEDIT = HOME_URL + "need/personinfoedit";
    public static final String COMMENTISSUED = HOME_URL + "need/commentissued";
    public static final String LOADQZONEDATA = HOME_URL + "need/loadqzonedata";
    public static final String REPORTCAUSERIE = HOME_URL + "need/reportcauserie";
    public static final String FRIENDDYNAMIC = HOME_URL + "need/frienddynamic";
    public static final String BALANCE = HOME_URL + "need/balance";
    public static final String CARDPAY = HOME_URL + "need/cardpay";
    public static final String OPENVIP = HOME_URL + "need/openvip";
    public static final String MESSAGE = HOME_URL + "need/message";
    public static final String FEEDBACK = HOME_URL + "need/feedback";
    public static final String CALLBACK = HOME_URL + "need/callback";
}
