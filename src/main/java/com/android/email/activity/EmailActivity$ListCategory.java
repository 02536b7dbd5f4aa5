/*
 * Three list categories with fixed codes 0 to 2; fromCode maps a stored code back, and any unknown
 * code yields ALL_LIST.
 */
package com.android.email.activity;

public enum EmailActivity$ListCategory {
	ALL_LIST(0),
	STAR_LIST(1),
	UNREAD_LIST(2);
	
	private int code;
	private EmailActivity$ListCategory(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public static EmailActivity$ListCategory fromCode(int code) {
		for(EmailActivity$ListCategory cat: EmailActivity$ListCategory.values()) {
			if (cat.getCode() == code) {
				return cat;
			}
		}
		return ALL_LIST;
	}
}
