/*
 * Holds the full detail of one shared post. It has text fields and counts, author data, a snap_up
 * entry, a Mine member_info, and lists of pictures, related goods, related shares, internal and
 * external blocks and videos. Each list starts as an empty ArrayList, while String and
 * single-object fields start null. It is Serializable with a fixed UID, and all accessors pass
 * references through unchanged, so changes to a returned list show up here.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 分享详情 实体
 */
public class ShareInfo implements Serializable {

	/**
	 * The UID is fixed, so adding fields does not by itself make already serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String share_id;
	private String share_title;
	private String share_content;
	private String category_name;
	private String category_id;
	private String member_nickname;
	/**
	 * Counts such as see_count, comment_count, favorite_count, praise_count and fans_count are
	 * strings; parse them before arithmetic and allow for null.
	 */
	private String see_count;
	/**
	 * is_favorite is a String, so a check compares text and must handle null.
	 */
	private String is_favorite;//是否收藏
	private String comment_count;
	private String favorite_count;
	private String praise_count;
	private String add_time;
	private String member_figure;
	private String member_id;
	private String fans_count;//粉丝数量
	/**
	 * snap_up and member_info are single objects that stay null until set; read them only after a
	 * null check.
	 */
	private IntegrationEntity snap_up;
	/**
	 * The empty-list initializers run only when the class's constructor runs. Java deserialization
	 * of this Serializable class does not run them, so a list missing from the stream comes back
	 * null.
	 */
	private List<List<String>> share_pics = new ArrayList<List<String>>();
	private List<RelationGood> relation_goods  = new ArrayList<RelationGood>();
	private Mine member_info;
	/**
	 * relation_share reuses the Share type, so each related post carries the same fields as a post
	 * in a list.
	 */
	private List<Share> relation_share  = new ArrayList<Share>();
	/**
	 * The field is internalBlock but externalBlocks is plural; the accessors follow each name as
	 * written, as getInternalBlock and getExternalBlocks.
	 */
	private List<InternalBlock> internalBlock = new ArrayList<InternalBlock>();
	private List<ExternalBlock> externalBlocks = new ArrayList<ExternalBlock>();
	private List<VideoBean> video = new ArrayList<VideoBean>(); // 视频
	
	
	public List<VideoBean> getVideo() {
		return video;
	}
	public void setVideo(List<VideoBean> video) {
		this.video = video;
	}
	public List<Share> getRelation_share() {
		return relation_share;
	}
	public void setRelation_share(List<Share> relation_share) {
		this.relation_share = relation_share;
	}
	public List<InternalBlock> getInternalBlock() {
		return internalBlock;
	}
	public void setInternalBlock(List<InternalBlock> internalBlock) {
		this.internalBlock = internalBlock;
	}
	public List<ExternalBlock> getExternalBlocks() {
		return externalBlocks;
	}
	public void setExternalBlocks(List<ExternalBlock> externalBlocks) {
		this.externalBlocks = externalBlocks;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}
	public Mine getMember_info() {
		return member_info;
	}
	public void setMember_info(Mine member_info) {
		this.member_info = member_info;
	}
	public IntegrationEntity getSnap_up() {
		return snap_up;
	}
	public void setSnap_up(IntegrationEntity snap_up) {
		this.snap_up = snap_up;
	}
	public List<RelationGood> getRelation_goods() {
		return relation_goods;
	}
	public void setRelation_goods(List<RelationGood> relation_goods) {
		this.relation_goods = relation_goods;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_figure() {
		return member_figure;
	}
	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}
	public String getShare_id() {
		return share_id;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_content() {
		return share_content;
	}
	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public List<List<String>> getShare_pics() {
		return share_pics;
	}
	public void setShare_pics(List<List<String>> share_pics) {
		this.share_pics = share_pics;
	}
	public String getSee_count() {
		return see_count;
	}
	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getFavorite_count() {
		return favorite_count;
	}
	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}
	public String getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	/**
	 * Prints every field, expanding nested lists and objects through their own toString, so the
	 * output can be long for a post with many pictures or related items.
	 */
	@Override
	public String toString() {
		return "ShareInfo [share_id=" + share_id + ", share_title="
				+ share_title + ", share_content=" + share_content
				+ ", category_name=" + category_name + ", category_id="
				+ category_id + ", member_nickname=" + member_nickname
				+ ", share_pics=" + share_pics + ", see_count=" + see_count
				+ ", comment_count=" + comment_count + ", favorite_count="
				+ favorite_count + ", praise_count=" + praise_count
				+ ", add_time=" + add_time + ", member_figure=" + member_figure
				+ ", member_id=" + member_id + ", fans_count=" + fans_count
				+ ", is_favorite=" + is_favorite + ", relation_goods="
				+ relation_goods + ", snap_up=" + snap_up + ", member_info="
				+ member_info + ", relation_share=" + relation_share
				+ ", internalBlock=" + internalBlock + ", externalBlocks="
				+ externalBlocks + ", video=" + video + "]";
	}
	
}
