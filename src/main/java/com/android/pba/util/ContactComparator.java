/*
 * Orders ContactEntity objects by their pinyin field, ignoring case, with "#" entries placed after
 * all others; the raw compare casts both arguments, so other types throw ClassCastException.
 */
package com.android.pba.util;

import com.android.pba.entity.ContactEntity;

import java.util.Comparator;

public class ContactComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		ContactEntity user0 = (ContactEntity) arg0;
		ContactEntity user1 = (ContactEntity) arg1;
		return compareContacts(user0, user1);
	}

	public int compareContacts(ContactEntity user0, ContactEntity user1) {
		String l1 = user0.pinyin;
		String l2 = user1.pinyin;
		// A null pinyin on either side throws NullPointerException here.
		if (l1.equals("#")) {
			return l2.equals("#") ? 0 : 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareToIgnoreCase(l2);
	}
}
