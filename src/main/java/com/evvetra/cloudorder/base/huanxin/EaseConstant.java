/*
 * Holds shared string keys for intent extras and message attributes, plus integer codes for the
 * three chat types that pair with the chatType extra key.
 */
package com.evvetra.cloudorder.base.huanxin;

public class EaseConstant {
	
	public static final String EXTRA_USER_ID = "userId";
	
	public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
	public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
	public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";

	/**
	 * Chat type codes are the distinct values 1 to 3.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;
	public static final String EXTRA_CHAT_TYPE = "chatType";

}
