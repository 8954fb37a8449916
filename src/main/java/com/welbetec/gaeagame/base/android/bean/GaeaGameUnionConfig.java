package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The union config table of the account database; the SDK creates and drops it with the others.
 */
@DatabaseTable(tableName = "union_config")
public class GaeaGameUnionConfig {

	/**
	 * Only the generated id is mapped; the table has no other column.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	public GaeaGameUnionConfig() {
	}
}
