package com.welbetec.gaeagame.base.android;

/**
 * Buttons of the OK/Cancel tips dialog (GaeaGameUtil.showTipsDialog).
 */
public interface IGaeaDialogListener {

	void clickPositiveCallback();

	void clickNegativeCallback();
}
