// Stand-in for com.jsyh.fingerpirnt.base.BaseFingerprint (the in-house fingerprint module); not its code.
// Holds the listener interfaces FingerprintChecker reports through.
package com.jsyh.fingerpirnt.base;

public abstract class BaseFingerprint {

    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }

    public interface IdentifyListener {
        void onSucceed();

        /**
         * @param availableTimes 还可以尝试的次数
         */
        void onNotMatch(int availableTimes);

        void onFailed();
    }
}
