package com.welbetec.gaeagame.base.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that holds the SDK's login and notice screens.
 */
public class MainDialog extends Dialog {

	/**
	 * themeResId is a style resource id, looked up by name by the subclasses.
	 */
	public MainDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
