package com.telvolio.webapp.modes;

/**
 * 要添加的联系人 (json)
 */
public class AddContact {

    public String name;
    public String phone;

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
}
