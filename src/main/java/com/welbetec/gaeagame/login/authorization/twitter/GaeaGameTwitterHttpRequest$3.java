package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Share listener for media posts. It passes success and errors on to the caller and logs the
 * error code and response; cancel is ignored.
 */
final class GaeaGameTwitterHttpRequest$3
  implements IGaeaCallbackListener
{
  final IGaeaCallbackListener iTwitterShareListener;

  GaeaGameTwitterHttpRequest$3(IGaeaCallbackListener iTwitterShareListener)
  {
    this.iTwitterShareListener = iTwitterShareListener;
  }

  public void onCancel(String response)
  {
  }

  public void onError(int errorCode, String response)
  {
    this.iTwitterShareListener.onError(errorCode, response);
    GaeaLog.d("GaeaGameTwitterHttpRequest", "code =" + errorCode + ";response = " + response);
  }

  public void onSuccess(String response)
  {
    this.iTwitterShareListener.onSuccess(response);
  }
}
