package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK's IUiListener (the SDK is not served): the answer of a login or share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
