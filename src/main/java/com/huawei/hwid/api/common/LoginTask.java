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
  
  public LoginTask(Context paramContext, String paramString, Bundle paramBundle, LoginHandler paramLoginHandler)
  {
    super(paramContext);
    this.serviceType = paramString;
    this.extras = paramBundle;
    this.loginHandler = paramLoginHandler;
  }
  
  private ILoginCallback createCallback(final LoginHandler paramLoginHandler)
  {
    return new ILoginCallback.Stub()
    {
      @Override
      public void onLoginResult(int paramAnonymousInt, Bundle paramAnonymousBundle)
        throws RemoteException
      {
        // A callback that arrives after the task was cancelled by timeout is dropped without
        // calling the handler or finish(), so the handler never gets both a timeout error and a
        // late result.
        if (LoginTask.this.cancelled.get())
        {
          Logger.info("LoginTask", "has cancelled by timeout, return directly");
          return;
        }
        Logger.info("LoginTask", "loginResult:retCode=" + paramAnonymousInt);
        switch (paramAnonymousInt)
        {
        case -1:
          HwAccount localHwAccount = new HwAccount().fromBundle(paramAnonymousBundle);
          // fill in device values the returned account does not carry
          String localDeviceId = localHwAccount.getDeviceId();
          // The literal string "null" is treated like an empty id, so the current device's id
          // replaces it; a null lookup is stored as "" instead.
          if ((TextUtils.isEmpty(localDeviceId)) || ("null".equalsIgnoreCase(localDeviceId)))
          {
            String localCurrentDeviceId = DeviceInfoUtil.getDeviceId(LoginTask.this.context);
            localHwAccount.setDeviceId(localCurrentDeviceId == null ? "" : localCurrentDeviceId);
          }
          String localDeviceType = localHwAccount.getDeviceType();
          if ((TextUtils.isEmpty(localDeviceType)) || ("null".equalsIgnoreCase(localDeviceType))) {
            localHwAccount.setDeviceType(DeviceInfoUtil.getDeviceType(LoginTask.this.context, DeviceInfoUtil.getDeviceId(LoginTask.this.context)));
          }
          // The account is saved before the list is read back, so the returned array already holds
          // the new login and indexOf can find it.
          AccountStore.getInstance(LoginTask.this.context).saveAccount(localHwAccount);
          CloudAccount[] arrayOfCloudAccount = AccountHelper.getCloudAccounts(LoginTask.this.context);
          // An empty account name is passed on as "" rather than null to both the recorder and
          // indexOf.
          String str = "";
          if (!TextUtils.isEmpty(localHwAccount.getAccountName())) {
            str = localHwAccount.getAccountName();
          }
          Logger.info("LoginTask", "loginResult");
          AccountRecorder.recordLogin(LoginTask.this.context, str);
          int i = AccountHelper.indexOf(arrayOfCloudAccount, str);
          paramLoginHandler.onLogin(arrayOfCloudAccount, i);
          break;
        case 0: 
          paramLoginHandler.onError(new ErrorStatus(31, "Account hasnot login"));
          break;
        case 1: 
          paramLoginHandler.onError(new ErrorStatus(29, "Signature invalid"));
          break;
        case 2: 
          paramLoginHandler.onError(new ErrorStatus(30, "serviceToken invalid"));
          break;
        // Unknown return codes reach neither onLogin nor onError, but the task is still finished
        // below.
        default: 
          Logger.info("LoginTask", "DONT KNOW RET_CODE:" + paramAnonymousInt);
        }
        LoginTask.this.finish();
      }
    };
  }
  
  @Override
  void doLogin()
  {
    ServiceConnection localServiceConnection = ServiceConnection.get(this.context);
    // With no service connection, nothing is sent and no callback will come; only the timeout path
    // can report to the handler.
    if (localServiceConnection != null)
    {
      ICloudService localCloudService = localServiceConnection.getService();
      try
      {
        localCloudService.login(this.serviceType, this.extras, createCallback(this.loginHandler));
        return;
      }
      catch (RemoteException localRemoteException)
      {
        Logger.info("LoginTask", "login remote exception");
        return;
      }
    }
  }
  
  @Override
  void handleError(ErrorStatus paramErrorStatus)
  {
    ErrorStatus localObject = paramErrorStatus;
    // A null status means the task timed out, so a timeout error with code 39 is reported instead.
    if (paramErrorStatus == null) {
      localObject = new ErrorStatus(39, "login timeout. retry again");
    }
    this.loginHandler.onError(localObject);
  }
  
  @Override
  public String toString()
  {
    return "LoginTask{mServiceType='" + this.serviceType + "'}";
  }
}
