/* Stand-in for the account SDK's ErrorStatus: an error code and reason handed to account callbacks. */
package com.huawei.hwid.core.helper.handler;

public class ErrorStatus {
    private final int errorCode;
    private final String errorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorStatus{errorCode=" + errorCode + ", errorReason=" + errorReason + "}";
    }
}
