/*
 * Holds five share-text entries, one per field, each an inner record with a title and content. The
 * getters and setters only pass the references through, so an entry that was never set reads back
 * as null.
 */
package com.android.pba.entity;

public class BroingShareEntity {
	
	private ShareItemEntity friendsq;
	
	private ShareItemEntity wap;
	
	private ShareItemEntity qzone;
	
	private ShareItemEntity weixinfriend;
	
	private ShareItemEntity weibo;

	/**
	 * The accessors are listed in a different order from the fields; each one still reads or
	 * writes only its own field.
	 */
	public ShareItemEntity getWap() {
		return wap;
	}

	public void setWap(ShareItemEntity wap) {
		this.wap = wap;
	}

	public ShareItemEntity getFriendsq() {
		return friendsq;
	}

	public void setFriendsq(ShareItemEntity friendsq) {
		this.friendsq = friendsq;
	}

	public ShareItemEntity getWeixinfriend() {
		return weixinfriend;
	}

	public void setWeixinfriend(ShareItemEntity weixinfriend) {
		this.weixinfriend = weixinfriend;
	}

	public ShareItemEntity getQzone() {
		return qzone;
	}

	public void setQzone(ShareItemEntity qzone) {
		this.qzone = qzone;
	}

	public ShareItemEntity getWeibo() {
		return weibo;
	}

	public void setWeibo(ShareItemEntity weibo) {
		this.weibo = weibo;
	}

	/**
	 * This is a non-static inner class, so constructing one directly needs an enclosing
	 * BroingShareEntity, for example share.new ShareItemEntity().
	 */
	public class ShareItemEntity{
		
		private String content;

		private String title;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
	}
}
