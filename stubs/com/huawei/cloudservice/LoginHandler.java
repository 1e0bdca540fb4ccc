/* Stand-in for the account SDK's LoginHandler: result of a sign-in request. */
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface LoginHandler {
    void onLogin(CloudAccount[] accounts, int defaultIndex);

    void onLogout(CloudAccount[] accounts, int defaultIndex);

    void onFinish(CloudAccount[] accounts);

    void onError(ErrorStatus error);
}
