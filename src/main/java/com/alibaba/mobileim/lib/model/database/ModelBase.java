/*
 * Base for database-backed models. It holds the row's primary key and the conversation table's
 * column names, which ConversationModel uses both to read a Cursor and to build ContentValues.
 */
package com.alibaba.mobileim.lib.model.database;

/**
 * 一些数据库表对应实体的基类
 */
public class ModelBase {

	// 此属性表示的为主键对应的值
	protected int rowId;  

	// 会话Model
	public static final String CONVERSATION_ID = "_id";
	/**
	 * Holds the string conversation id, separate from the integer _id key above.
	 */
	public static final String CONVERSATION_CONVERSATION_ID = "conversationId";
	public static final String CONVERSATION_CONTENT = "content";
	public static final String CONVERSATION_USER_IDS = "userIds";
	public static final String CONVERSATION_MESSAGE_TIME = "messageTime";
	public static final String CONVERSATION_READ_TIMESTAMP = "readTimestamp";
	public static final String CONVERSATION_UNREAD_COUNT = "unReadCount";
	public static final String CONVERSATION_EXTEND_DATA = "extendData";
	public static final String CONVERSATION_EXTEND_INT1="extendInt1";
	public static final String CONVERSATION_ACTION_TYPE = "type";
	public static final String CONVERSATION_TOP = "top";

}
