/*
 * Holds a contact for dial-pad search: name and phone plus two digit-key strings matched against
 * what was typed.
 */
package com.jm.jy.bean;

/**
 * 拨号盘搜索用的联系人
 */
public class ContractBean {
    private String name;
    private String phone;
    /** 全拼对应的数字键 */
    private String search = "";
    /** 首字母对应的数字键 */
    private String zimu = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }
}
