/*
 * Reads the new comment id from a post response and builds local comment entities from the current
 * user, the comment text and that id, optionally nested under a parent comment. Each builder
 * returns null unless text, id and user are all present. A null from parseCommentId therefore
 * yields no entity.
 */
package com.android.pba.logic;

import android.text.TextUtils;

import com.android.pba.entity.DaliyCommentInfo;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.Mine;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntityFactory {

	/**
	 * 从返回的json中解析comment_id，解析失败或为空时返回null
	 */
	public static String parseCommentId(String data) {
		// optString gives an empty string for a missing key, and that is turned into null. So
		// missing, empty and malformed data all return null.
		String comentid = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				comentid = json.optString("comment_id");
				if (TextUtils.isEmpty(comentid)) {
					comentid = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comentid;
	}
	
	/**
	 * Takes the comment text before the id, whereas buildDailyComment takes the id first. This
	 * entity gets member_rank but no add_time.
	 */
	public static DynamicCommentEntity buildDynamicComment(Mine mine, String comment, String comentId, DynamicCommentEntity parent) {
		DynamicCommentEntity comen = null;
		if (!TextUtils.isEmpty(comment) && !TextUtils.isEmpty(comentId) && mine != null) {
			comen = new DynamicCommentEntity();
			comen.setComment_content(comment);
			comen.setComent_id(comentId);
			comen.setMember_id(mine.getMember_id());
			comen.setMember_nickname(mine.getMember_nickname());
			comen.setMember_figure(mine.getAvatar());
			comen.setMember_rank(mine.getMember_rank());
			
			if (parent != null) {
				// The parent copy is an inner-class instance tied to comen and takes id, content,
				// member id, figure and nickname. The parent's rank is not copied.
				DynamicCommentEntity.ParentCommentEntity pentity = comen.new ParentCommentEntity();
				pentity.setComent_id(parent.getComent_id());
				pentity.setComment_content(parent.getComment_content());
				pentity.setMember_id(parent.getMember_id());
				pentity.setMember_figure(parent.getMember_figure());
				pentity.setMember_nickname(parent.getMember_nickname());
				
				comen.setParent_comment(pentity);
			}
		}
		return comen;
	}

	public static DaliyCommentInfo buildDailyComment(Mine mine, String comentId,
			String comment, DaliyCommentInfo parent) {
		DaliyCommentInfo dcinfo = null;
		if (!TextUtils.isEmpty(comentId) && !TextUtils.isEmpty(comment) && mine != null) {
			dcinfo = new DaliyCommentInfo();
			// Current Unix time in whole seconds, because the integer division drops the
			// milliseconds.
			dcinfo.setAdd_time(String.valueOf(System.currentTimeMillis()/1000));
			dcinfo.setComent_id(comentId);
			dcinfo.setComment_content(comment);
			dcinfo.setMember_id(mine.getMember_id());
			dcinfo.setMember_nickname(mine.getMember_nickname());
			dcinfo.setMember_figure(mine.getAvatar());
			
			if (parent != null) {
				DaliyCommentInfo.ParentDailyCommentInfo parentinfo = dcinfo.new ParentDailyCommentInfo();
				parentinfo.setComment_content(parent.getComment_content());
				// The parent's getComent_id value goes into setComment_id on the nested object.
				parentinfo.setComment_id(parent.getComent_id());
				parentinfo.setMember_figure(parent.getMember_figure());
				parentinfo.setMember_id(parent.getMember_id());
				parentinfo.setMember_nickname(parent.getMember_nickname());
				dcinfo.setParent_comment(parentinfo);
			}
		}
		return dcinfo;
	}
}
