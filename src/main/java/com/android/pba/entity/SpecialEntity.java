/*
 * Holds one special as seventeen string fields, two nested string lists, lists of Share,
 * RelationGood and two block types, and one IntegrationEntity. Every accessor stores or returns
 * the value by reference with no checks or copies, so a list the caller gets back and changes is
 * changed here too. Fields never set stay null, including every list, so readers must check for
 * null.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A special (topic) share, built by logic.JsonParser.
 */
public class SpecialEntity {
	/**
	 * special_id and share_id are separate fields and are not derived from each other here.
	 */
	private String special_id;
	private String share_picture;
	private String share_title;
	/**
	 * comment_count, fans_count, see_count, favorite_count and praise_count are all Strings, so
	 * they must be parsed before any arithmetic and are never incremented by this class.
	 */
	private String comment_count;
	private String share_content;
	private String fans_count;
	private String member_figure;
	private String member_id;
	private String share_id;
	private String see_count;
	/**
	 * category_name and category_id are set separately, so nothing keeps the name matching the id.
	 */
	private String category_name;
	private String member_nickname;
	private String favorite_count;
	private String add_time;
	private String praise_count;
	private String category_id;
	private String special_title;
	/**
	 * Each inner list is one row of strings; nothing here fixes how many rows there are or how
	 * long each row is.
	 */
	private List<List<String>> special_content;
	/**
	 * Same nested shape as special_content, and set independently of share_picture, so the two can
	 * disagree.
	 */
	private List<List<String>> share_pics;
	private List<Share> shares;
	/**
	 * Although RelationGood is Serializable, this class is not, so a SpecialEntity itself cannot
	 * be written with Java serialization.
	 */
	private List<RelationGood> relation_goods;
	/**
	 * Null until setSnap_up is called; the value is used as given with no checks.
	 */
	private IntegrationEntity snap_up;
	/**
	 * internalBlock and externalBlocks are separate lists with separate setters; nothing here
	 * links an internal block to an external one.
	 */
	private List<InternalBlock> internalBlock;
	private List<ExternalBlock> externalBlocks;

	public String getSpecial_id() {
		return special_id;
	}

	public void setSpecial_id(String special_id) {
		this.special_id = special_id;
	}

	public String getShare_picture() {
		return share_picture;
	}

	public void setShare_picture(String share_picture) {
		this.share_picture = share_picture;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getMember_figure() {
		return member_figure;
	}

	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getSee_count() {
		return see_count;
	}

	public void setSee_count(String see_count) {
		this.see_count = see_count;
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

	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getSpecial_title() {
		return special_title;
	}

	public void setSpecial_title(String special_title) {
		this.special_title = special_title;
	}

	public List<List<String>> getSpecial_content() {
		return special_content;
	}

	public void setSpecial_content(List<List<String>> special_content) {
		this.special_content = special_content;
	}

	public List<List<String>> getShare_pics() {
		return share_pics;
	}

	public void setShare_pics(List<List<String>> share_pics) {
		this.share_pics = share_pics;
	}

	public List<Share> getShares() {
		return shares;
	}

	public void setShares(List<Share> shares) {
		this.shares = shares;
	}

	public List<RelationGood> getRelation_goods() {
		return relation_goods;
	}

	public void setRelation_goods(List<RelationGood> relation_goods) {
		this.relation_goods = relation_goods;
	}

	public IntegrationEntity getSnap_up() {
		return snap_up;
	}

	public void setSnap_up(IntegrationEntity snap_up) {
		this.snap_up = snap_up;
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
}
