/*
 * Tracks selected contacts keyed by string id, in insertion order, and checks them against a
 * shared size limit. Adding never enforces the limit, so callers must check isContentFull first.
 * Re-adding an existing key replaces the entity but keeps its original position.
 */
package com.android.pba.executive;

import com.android.pba.entity.ContactEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectPro implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static and non-final, so changing it changes the limit for every instance. With 10, the
	 * tenth entry makes isContentFull true.
	 */
	public static int CONTTACT_SELECT_NUM = 10;
	private Map<String, ContactEntity> selectes;

	public ContactSelectPro() {
		selectes = new LinkedHashMap<String, ContactEntity>();
	}

	public void addToSelectes(String key,ContactEntity e) {
		selectes.put(key, e);
	}

	public void remove(String key) {
		selectes.remove(key);
	}

	public List<ContactEntity> getSelectList() {
		List<ContactEntity> list = new ArrayList<>();
		Iterator<String> i = selectes.keySet().iterator();
		while (i.hasNext()) {
			list.add(selectes.get(i.next()));
		}
		return list;
	}

	/**
	 * Returns the live map, so changes made through it alter this selection.
	 */
	public Map<String, ContactEntity> getSelected() {
		return selectes;
	}

	public boolean isContentFull() {
		return selectes.size() >= CONTTACT_SELECT_NUM;
	}
	
	public boolean isContentContact(String contentID) {
		return selectes.containsKey(contentID);
	}

}
