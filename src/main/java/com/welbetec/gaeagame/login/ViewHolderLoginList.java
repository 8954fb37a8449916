package com.welbetec.gaeagame.login;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the account drop-down list (GaeaGameLoginListAdapter): the account type
 * logo, the account name and the delete button.
 */
class ViewHolderLoginList {
	ImageView imageType;
	TextView textView;
	/**
	 * The delete button. The logo is in imageType.
	 */
	ImageView imageView;
}
