/*
 * Holds one address-book entry as NtsApplication builds it: display name, cleaned number and its
 * group letter, all set in the constructor.
 */
package com.jm.jy.bean;

/**
 * 手机通讯录里的联系人
 */
public class Contact {
    public String name;
    public String phone;
    /** 分组字母(A-Z 或 #) */
    public String sortKey;

    public Contact(String name, String phone, String sortKey) {
        this.name = name;
        this.phone = phone;
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public String getSortKey() {
        return sortKey;
    }
}
