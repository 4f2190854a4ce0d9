/*
 * Mutable bean for one floating menu button: its function, image, JavaScript and text, each null
 * until set.
 */
package com.telvolio.webapp.modes;

/**
 * 悬浮菜单的一项
 */
public class FloatMenuItem {

    private String btnFunction;
    private String btnImage;
    private String btnJs;
    private String btnText;

    public String getBtnFunction() {
        return btnFunction;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getBtnImage() {
        return btnImage;
    }

    public void setBtnImage(String btnImage) {
        this.btnImage = btnImage;
    }

    public String getBtnJs() {
        return btnJs;
    }

    public void setBtnJs(String btnJs) {
        this.btnJs = btnJs;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }
}
