/*
 * Contact with a name and phone, reachable both as public fields and through getters and setters;
 * AddContact reuses this shape.
 */
package com.telvolio.webapp.modes;

/**
 * 通讯录中的联系人
 */
public class ContactModel {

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
