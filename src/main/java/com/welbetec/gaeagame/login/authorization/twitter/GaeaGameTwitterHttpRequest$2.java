package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;

/**
 * Share listener for plain status posts. Only errors are passed on to the caller; success and
 * cancel are ignored.
 */
final class GaeaGameTwitterHttpRequest$2
  implements IGaeaCallbackListener
{
  final IGaeaCallbackListener iTwitterShareListener;

  GaeaGameTwitterHttpRequest$2(IGaeaCallbackListener iTwitterShareListener)
  {
    this.iTwitterShareListener = iTwitterShareListener;
  }

  public void onCancel(String response)
  {
  }

  public void onError(int errorCode, String response)
  {
    this.iTwitterShareListener.onError(errorCode, response);
  }

  public void onSuccess(String response)
  {
  }
}
