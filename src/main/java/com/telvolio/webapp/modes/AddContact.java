package com.telvolio.webapp.modes;

/**
 * 要添加的联系人 (json), 字段与通讯录中的联系人相同
 */
public class AddContact extends ContactModel {
}
