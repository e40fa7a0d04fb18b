/*
 * A contact row for list screens, holding a name, a main phone, a group letter and a list of
 * phones; the members are plain getters and setters with no checks.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 联系人列表的一行
 */
public class ContactInfo {
    private String name;
    private String phone;
    private String sortLetters;
    /**
     * Null until setListPhone is called.
     */
    private List<String> listPhone;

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<String> getListPhone() {
        return listPhone;
    }

    public void setListPhone(List<String> listPhone) {
        this.listPhone = listPhone;
    }
}
