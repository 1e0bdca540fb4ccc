/* Stand-in for the account SDK's CloudTask: base of a request to the account service (the service is not rebuilt). */
package com.huawei.hwid.api.common;

import android.content.Context;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.util.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CloudTask {
    private static final String TAG = "CloudTask";

    protected Context context;
    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean finished = new AtomicBoolean(false);

    public CloudTask(Context context) {
        this.context = context;
    }

    abstract void doLogin();

    abstract void handleError(ErrorStatus errorStatus);

    protected void finish() {
        if (finished.compareAndSet(false, true)) {
            Logger.info(TAG, "finish " + this);
        }
    }
}
