package com.welbetec.gaeagame.base.android;

/**
 * The OK button of a yes/no tips dialog; cancel only closes it.
 */
public interface IShowTipsDialogListener {

	void onClickYes();
}
