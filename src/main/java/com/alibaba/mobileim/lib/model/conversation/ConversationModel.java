/*
 * Holds one conversation's state in memory and maps it to and from a database row. The Cursor
 * constructor reads the columns named in ModelBase, and toContentValues writes them back. The
 * persisted fields are the id, content, member ids, times, unread count, extend fields, type and
 * top. The name, draft, subtitle and last message live only in memory: neither path reads or
 * writes them. A change made through setUnReadCount goes first to this model's own listeners, then
 * to the account's global unread listeners.
 */
package com.alibaba.mobileim.lib.model.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.database.ModelBase;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.HashSet;
import java.util.Set;

/**
 * 会话的实体类
 */
public class ConversationModel extends ModelBase{

	private static final String TAG = "ConversationModel";

	private String conversationId;
	private String name;
	private String content;
	private String[] userIds;
	private long messageTime;
	private int unReadCount;
	private long readTimestamp;
	private String extendData;
	private int extendInt1=0;
	private YWConversationType type;
	private Account wxAccount;
	/**
	 * Listeners for this conversation only, called by setUnReadCount before the account-wide ones.
	 * Because this is a HashSet, a listener added twice is called once.
	 */
	private Set<ConversationListener> listeners = new HashSet<ConversationListener>();
	/**
	 * Pin timestamp. Any value above zero counts as pinned in isTop.
	 */
	private long top;
	private String draft;
	private String subtitle;
	private YWMessage lastMessage;

	/**
	 * 从cursor中得到对应的属性构造为一个会话实体类
	 */
	public ConversationModel(Cursor cursor, Account wxAccount) {
		if (cursor == null) {
			throw new IllegalArgumentException("cursor null");
		}
		// rowId is the table's integer _id key, which is separate from the string conversationId
		// read next.
		this.rowId = cursor.getInt(cursor.getColumnIndex(CONVERSATION_ID));
		this.conversationId = cursor.getString(cursor
				.getColumnIndex(CONVERSATION_CONVERSATION_ID));
		this.content = cursor.getString(cursor
				.getColumnIndex(CONVERSATION_CONTENT));
		String userIdsStr = cursor.getString(cursor.getColumnIndex(CONVERSATION_USER_IDS));
		// An empty or null column leaves userIds null. Members are stored with a \r after each
		// one, so "a\rb\r" splits to [a, b], because split drops trailing empty strings. A column
		// holding only "\r" splits to an empty array, and the length check below also leaves
		// userIds null in that case.
		if(!TextUtils.isEmpty(userIdsStr)){
			String seg_token = "\r";
			String[] userIds = userIdsStr.split(seg_token);
			if(userIds.length > 0){
				this.userIds = userIds;
			}
		}
		this.messageTime = cursor.getLong(cursor
				.getColumnIndex(CONVERSATION_MESSAGE_TIME));
		this.unReadCount = cursor.getInt(cursor
				.getColumnIndex(CONVERSATION_UNREAD_COUNT));
		readTimestamp = cursor.getLong(cursor
				.getColumnIndex(CONVERSATION_READ_TIMESTAMP));
		extendData = cursor.getString(cursor
				.getColumnIndex(CONVERSATION_EXTEND_DATA));
		extendInt1 = cursor.getInt(cursor
				.getColumnIndex(CONVERSATION_EXTEND_INT1));
		top = cursor.getLong(cursor.getColumnIndex(CONVERSATION_TOP));
		int type = cursor.getInt(cursor
				.getColumnIndex(CONVERSATION_ACTION_TYPE));
		// A stored 0 or negative value leaves type null, so isTypeValid returns false for this
		// row.
		if(type>0){
			this.type = YWConversationType.valueOf(type);
		}
		this.wxAccount = wxAccount;
	}

	/**
	 * Sets only the id and the account; every other field keeps its default (null or 0) until set.
	 * Rejects a null or empty id.
	 */
	public ConversationModel(String conversationId, Account wxAccount) {
		if (TextUtils.isEmpty(conversationId)) {
			throw new IllegalArgumentException("empty cvsId");
		}
		this.conversationId = conversationId;
		this.wxAccount = wxAccount;
	}

	
	/**
	 * 将会话实体类里面的属性值设置到ContentValues里面并返回
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(CONVERSATION_CONVERSATION_ID, conversationId);
		values.put(CONVERSATION_CONTENT, content);
		// Puts a \r after each member, so [a, b] becomes "a\rb\r", the form the Cursor constructor
		// splits. When userIds is null the key is left out entirely rather than written as null.
		if(this.userIds!=null){
			String  seg_token = "\r"; 
			String userIdsStr="";
			for(int i=0;i<userIds.length;i++){
				userIdsStr += userIds[i]; 
				userIdsStr+=seg_token;
			}
			values.put(CONVERSATION_USER_IDS, userIdsStr);
		}
		values.put(CONVERSATION_MESSAGE_TIME, messageTime);
		values.put(CONVERSATION_UNREAD_COUNT, unReadCount);
		values.put(CONVERSATION_EXTEND_DATA, extendData);
		values.put(CONVERSATION_EXTEND_INT1, extendInt1);
		values.put(CONVERSATION_READ_TIMESTAMP, readTimestamp);
		// A null type leaves this key out. Content and extendData, by contrast, are put even when
		// they are null.
		if(type!=null){
			values.put(CONVERSATION_ACTION_TYPE, type.getValue());
		}
		
		values.put(CONVERSATION_TOP, top);
		return values;
	}

	
	/**
	 * 得到会话的会话id
	 */
	public String getConversationId() {
		return conversationId;
	}

	/**
	 * 得到会话的名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 得到会话最新的一条消息内容
	 */
	public String getContent(){
		return content;
	}
	
	/**
	 * 设置会话最新的一条消息内容
	 */
	public void setContent(String content){
		this.content = content;
	}
	
	/**
	 * 得到群组成员id
	 */
	public String[] getUserIds() {
		return userIds;
	}
	
	/**
	 * 设置群组成员id
	 */
	public void setUserIds(String[] userIds){
		this.userIds = userIds;
	}

	/**
	 * 消息的时间戳
	 */
	public long getMessageTime() {
		return messageTime;
	}

	/**
	 * 设置消息的时间戳
	 */
	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	/**
	 * 得到会话未读消息的条数
	 */
	public int getUnReadCount() {
		// A negative count is clamped to 0, and the field itself is overwritten. The next
		// setUnReadCount therefore compares against 0.
		if (unReadCount < 0) {
			unReadCount = 0;
		}
		return unReadCount;
	}

	/**
	 * 设置会话未读消息的条数
	 */
	public void setUnReadCount(int unReadCount) {
		LogUtil.debug(TAG, "this.unReadCount = " + this.unReadCount + ", unReadCount = " + unReadCount);
		// Only a real change notifies anyone; setting the same value is silent. This model's own
		// listeners fire first, then the global set from the account's conversation manager.
		if (this.unReadCount != unReadCount) {
			LogUtil.debug(TAG, "this.unReadCount != unReadCount");
			this.unReadCount = unReadCount;
			for (ConversationListener listener : listeners) {
				listener.onUnreadChange();
				LogUtil.debug(TAG, "消息未读数变化了@会话:" + conversationId + "/" + name);
			}
			// These branches only log why global notification will be skipped; the check below is
			// what actually guards the callback.
			if(wxAccount == null) {
				LogUtil.debug(TAG, "this.mWxAccount = null");
			}
			else {
				if(wxAccount.getConversationManager() == null) {
					LogUtil.debug(TAG, "this.mWxAccount.getConversationManager() = null");
				}
			}
			if(wxAccount != null && wxAccount.getConversationManager() != null) {
				LogUtil.debug(TAG, "开始回调onUnreadChange()");
				Set<ConversationListener> listeners = wxAccount.getConversationManager().getUnreadChangeListeners();
				LogUtil.debug(TAG, "count = " + listeners.size());
				for (ConversationListener listener : listeners) {
					listener.onUnreadChange();
					LogUtil.debug(TAG, "会话:" + conversationId + "/" + name + "引起了全局消息未读数的变化");
				}
			}
		}
	}

	/**
	 * 获取对应的置顶时间戳
	 * <br>0为不置顶
	 * @return 置顶的时间戳
	 */
	public long getTop() {
		return top;
	}

	/**
	 * 设置对应的置顶时间戳
	 * @param top	置顶的时间戳
	 * <br>0为不置顶
	 */
	public void setTop(long top) {
		this.top = top;
	}
	
	public void setType(YWConversationType type) {
		this.type = type;
	}

	/**
	 * 获取会话的类型
	 * @return 会话类型
	 */
	public YWConversationType getType() {
		return type;
	}

	/**
	 * 该会话是否为类型合法的
	 * @return true表示合法
	 */
	public boolean isTypeValid() {
		// A null type and the unknow value both count as invalid.
		return (type != null && type != YWConversationType.unknow);
	}

	/**
	 * 该会话是否为置顶的会话
	 * @return true表示为置顶的会话
	 */
	public boolean isTop() {
		return (top > 0);
	}

	/**
	 * 此会话如果是群会话，则会返回对应的群组id
	 * @return 群组id
	 */
	public long getTribeId() {
		// A conversation that is not a tribe returns 0, and so does one with a null type.
		if (type != YWConversationType.Tribe) {
			LogUtil.error(TAG, "conversation is not a tribe type=" + type);
			return 0;
		}
		else {
			try {
				// Strips the first "tribe" and parses the rest, so "tribe12345" gives 12345. If
				// the remainder is not a number, or conversationId is null, the call throws; the
				// exception is caught and 0 is returned.
				long cid = Long.valueOf(conversationId.replaceFirst("tribe" , ""));
				return cid;
			}
			catch (Exception e) {
				LogUtil.warn(TAG, "conversationId =" + conversationId);
				return 0;
			}
		}
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	/**
	 * 设置会话发表的草稿
	 */
	public void setDraft(String draft) {
		this.draft = draft;
	}
	
	public String getDraft() {
		return draft;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public long getReadTimestamp() {
		return readTimestamp;
	}
	
	public void setReadTimestamp(long readTimestamp) {
		this.readTimestamp = readTimestamp;
	}
	
	public int getExtendInt1() {
		return extendInt1;
	}
	
	public void setExtendInt1(int extendInt1) {
		this.extendInt1 = extendInt1;
	}
	
	public void setLastMessage(YWMessage message) {
		this.lastMessage = message;
	}
	
	public YWMessage getLastMessage() {
		return lastMessage;
	}
}
