/*
 * Device info holder with public brand, model, version and device-number fields, each also
 * settable through a setter.
 */
package com.telvolio.webapp.modes;

/**
 * 手机信息
 */
public class PhoneInfoModel {

    // 品牌
    public String brand;
    // 型号
    public String model;
    // 系统版本
    public String version;
    // 设备号
    public String imei;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
