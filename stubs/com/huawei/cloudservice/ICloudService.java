/* Stand-in for the account SDK's ICloudService: the account service's login call (the service is not rebuilt). */
package com.huawei.cloudservice;

import android.os.Bundle;
import android.os.RemoteException;

public interface ICloudService {
    void login(String serviceType, Bundle extras, ILoginCallback callback) throws RemoteException;
}
