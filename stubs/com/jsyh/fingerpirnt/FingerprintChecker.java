// Stand-in for com.jsyh.fingerpirnt.FingerprintChecker (the in-house fingerprint module); not its code.
// Hands the work to android.hardware.fingerprint.FingerprintManager; without that service (or without
// hardware or an enrolled finger) fingerprints are not available.
package com.jsyh.fingerpirnt;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintChecker {

    private final FingerprintManager mFingerprintManager;
    private final BaseFingerprint.ExceptionListener mExceptionListener;
    private CancellationSignal mCancellationSignal;

    public FingerprintChecker(Activity activity) {
        this(activity, null);
    }

    public FingerprintChecker(Activity activity, BaseFingerprint.ExceptionListener exceptionListener) {
        mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mExceptionListener = exceptionListener;
    }

    /**
     * 有指纹硬件且已录入指纹
     */
    public boolean isFingerprintEnable() {
        if (mFingerprintManager == null) {
            return false;
        }
        try {
            return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    public boolean isFingerprintAvailable() {
        return isFingerprintEnable();
    }

    /**
     * 开始识别, 不匹配 maxTimes 次后失败
     */
    public void startIdentify(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        cancelIdentify();
        if (!isFingerprintEnable()) {
            listener.onFailed();
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        mCancellationSignal = signal;
        FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
            private int mNotMatchTimes;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mCancellationSignal = null;
                listener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                mNotMatchTimes++;
                if (mNotMatchTimes >= maxTimes) {
                    signal.cancel();
                    mCancellationSignal = null;
                    listener.onFailed();
                } else {
                    listener.onNotMatch(maxTimes - mNotMatchTimes);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // 自己取消的不再回调
                if (signal != mCancellationSignal) {
                    return;
                }
                mCancellationSignal = null;
                listener.onFailed();
            }
        };
        try {
            mFingerprintManager.authenticate(null, signal, 0, callback, new Handler(Looper.getMainLooper()));
        } catch (Throwable e) {
            mCancellationSignal = null;
            onException(e);
            listener.onFailed();
        }
    }

    public void cancelIdentify() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void onException(Throwable e) {
        if (mExceptionListener != null) {
            mExceptionListener.onCatchException(e);
        }
    }
}
