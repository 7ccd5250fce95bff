package com.android.pba.entity.event;

/**
 * Posted when a special is opened from a link (link type 5), with that link type.
 */
public class ShareEvent {
	private int linkType;

	public ShareEvent(int linkType) {
		this.linkType = linkType;
	}

	public int getLinkType() {
		return linkType;
	}
}
