// Stand-in for the Facebook Android SDK 4.x (com.facebook): the result callback a dialog is registered with.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
