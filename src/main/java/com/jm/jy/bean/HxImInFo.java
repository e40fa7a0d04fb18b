/*
 * Holds one contact's avatar address, kept per phone number by NtsApplication.
 */
package com.jm.jy.bean;

/**
 * 联系人的头像信息
 */
public class HxImInFo {
    public String head_ico;
}
