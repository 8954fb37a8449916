package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;

/**
 * Share listener for plain status posts. Success and errors are passed on to the caller; cancel
 * is ignored.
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
    this.iTwitterShareListener.onSuccess(response);
  }
}
