/*
 * Immutable payment request: payment type, order data and the callback name.
 */
package com.telvolio.webapp.modes;

/**
 * 支付参数
 */
public class PayModel {

    private String paytype;
    // 订单数据
    private String forwardurl;
    private String callbackMethod;

    public PayModel(String paytype, String orderData, String callbackMethod) {
        this.paytype = paytype;
        // The order data is stored in forwardurl, so getForwardurl returns it.
        this.forwardurl = orderData;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
