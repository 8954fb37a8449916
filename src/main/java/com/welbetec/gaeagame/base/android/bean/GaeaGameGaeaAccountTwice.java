package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The last account that logged in (one row), preselected in the quick-login view: the same
 * columns as a stored account, in a table of its own.
 */
@DatabaseTable(tableName = "gaea_account_twice")
public class GaeaGameGaeaAccountTwice extends GaeaGameGaeaAccount {
}
