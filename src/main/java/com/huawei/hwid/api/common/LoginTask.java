/*
 * Runs a login request against a remote cloud service and turns its callback into calls on a
 * LoginHandler. doLogin takes the service from ServiceConnection and passes the service type,
 * extras and a newly built callback. Unless the inherited cancelled flag is already set, the
 * callback maps the return code to either a saved account plus onLogin or an onError status, then
 * calls finish. handleError supplies a default timeout status when it is given null.
 */
package com.huawei.hwid.api.common;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.ICloudService;
import com.huawei.cloudservice.ILoginCallback;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.util.DeviceInfoUtil;
import com.huawei.hwid.core.util.log.Logger;
import com.huawei.hwid.store.AccountStore;

public class LoginTask
  extends CloudTask
{
  private Bundle extras;
  private LoginHandler loginHandler;
  private String serviceType;
  
  public LoginTask(Context context, String serviceType, Bundle extras, LoginHandler loginHandler)
  {
    super(context);
    this.serviceType = serviceType;
    this.extras = extras;
    this.loginHandler = loginHandler;
  }
  
  private ILoginCallback createCallback(final LoginHandler handler)
  {
    return new ILoginCallback.Stub()
    {
      @Override
      public void onLoginResult(int retCode, Bundle bundle)
        throws RemoteException
      {
        // Once cancelled is set, a late result is dropped before any handler call or finish.
        if (LoginTask.this.cancelled.get())
        {
          Logger.info("LoginTask", "has cancelled by timeout, return directly");
          return;
        }
        Logger.info("LoginTask", "loginResult:retCode=" + retCode);
        switch (retCode)
        {
        // -1 is the success code here. 0, 1 and 2 become errors 31, 29 and 30, so retCode 1, for
        // example, reaches onError with status 29 "Signature invalid".
        case -1:
          HwAccount account = new HwAccount().fromBundle(bundle);
          // fill in device values the returned account does not carry
          String deviceId = account.getDeviceId();
          // A missing id may arrive as empty or as the literal text "null" in any letter case, and
          // both take the local device id instead.
          if ((TextUtils.isEmpty(deviceId)) || ("null".equalsIgnoreCase(deviceId)))
          {
            String currentDeviceId = DeviceInfoUtil.getDeviceId(LoginTask.this.context);
            // A null from DeviceInfoUtil is stored as an empty string.
            account.setDeviceId(currentDeviceId == null ? "" : currentDeviceId);
          }
          String deviceType = account.getDeviceType();
          if ((TextUtils.isEmpty(deviceType)) || ("null".equalsIgnoreCase(deviceType))) {
            account.setDeviceType(DeviceInfoUtil.getDeviceType(LoginTask.this.context, DeviceInfoUtil.getDeviceId(LoginTask.this.context)));
          }
          AccountStore.getInstance(LoginTask.this.context).saveAccount(account);
          CloudAccount[] accounts = AccountHelper.getCloudAccounts(LoginTask.this.context);
          // Defaults to empty so the name given to recordLogin and indexOf is never null.
          String accountName = "";
          if (!TextUtils.isEmpty(account.getAccountName())) {
            accountName = account.getAccountName();
          }
          Logger.info("LoginTask", "loginResult");
          AccountRecorder.recordLogin(LoginTask.this.context, accountName);
          int index = AccountHelper.indexOf(accounts, accountName);
          handler.onLogin(accounts, index);
          break;
        case 0: 
          handler.onError(new ErrorStatus(31, "Account hasnot login"));
          break;
        case 1: 
          handler.onError(new ErrorStatus(29, "Signature invalid"));
          break;
        case 2: 
          handler.onError(new ErrorStatus(30, "serviceToken invalid"));
          break;
        // Unknown codes are only logged and no handler method runs, but finish below still does.
        default: 
          Logger.info("LoginTask", "DONT KNOW RET_CODE:" + retCode);
        }
        LoginTask.this.finish();
      }
    };
  }
  
  @Override
  void doLogin()
  {
    ServiceConnection connection = ServiceConnection.get(this.context);
    // With no connection nothing is requested. A RemoteException is logged and the method returns
    // without calling the handler.
    if (connection != null)
    {
      ICloudService service = connection.getService();
      try
      {
        service.login(this.serviceType, this.extras, createCallback(this.loginHandler));
        return;
      }
      catch (RemoteException e)
      {
        Logger.info("LoginTask", "login remote exception");
        return;
      }
    }
  }
  
  @Override
  void handleError(ErrorStatus errorStatus)
  {
    ErrorStatus status = errorStatus;
    // A null status stands for a timeout, reported to the handler as code 39.
    if (errorStatus == null) {
      status = new ErrorStatus(39, "login timeout. retry again");
    }
    this.loginHandler.onError(status);
  }
  
  @Override
  public String toString()
  {
    return "LoginTask{mServiceType='" + this.serviceType + "'}";
  }
}
