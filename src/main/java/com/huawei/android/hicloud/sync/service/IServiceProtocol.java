/*
 * Single-method contract whose execute call may raise RemoteException.
 */
package com.huawei.android.hicloud.sync.service;

import android.os.RemoteException;

public interface IServiceProtocol {

    public void execute() throws RemoteException;

}
