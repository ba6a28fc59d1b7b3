// Stand-in for the Xiaomi ad SDK: a load or show error.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public static final int LOAD_NO_TAG_ID = -100;

    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
