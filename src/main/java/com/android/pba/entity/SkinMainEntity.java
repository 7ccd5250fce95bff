/*
 * Describes one tag entry for a skin screen: tag identifiers and text, a moisture string, a
 * TipsEntity of prompt texts and a list of child tags. The outer class and both inner classes
 * implement Serializable, so the whole graph can be written with Java serialization, and because
 * the inner classes are non-static each one also writes out the SkinMainEntity that encloses it.
 * No class declares serialVersionUID, so the runtime derives one from the class shape, and adding
 * or removing a field breaks reading copies serialized before the change.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

public class SkinMainEntity implements Serializable {

	private String skin_id;
	
	/**
	 * This moisture is separate from TipsEntity.moisture; the two are set independently and can
	 * differ.
	 */
	private String moisture;
	
	private String tag_id;

	private String type;

	private String tag_name;

	private String parent_id;
	
	private String desc;

	/**
	 * Null until setTips runs, so code reading any tip text must check it first.
	 */
	private TipsEntity tips;

	/**
	 * The same list reference is stored and returned, never copied, and it stays null until
	 * setChildTags.
	 */
	private List<SkinMainChildTagsEntity> childTags;

	public String getMoisture() {
		return moisture;
	}

	public void setMoisture(String moisture) {
		this.moisture = moisture;
	}

	public String getSkin_id() {
		return skin_id;
	}

	public void setSkin_id(String skin_id) {
		this.skin_id = skin_id;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<SkinMainChildTagsEntity> getChildTags() {
		return childTags;
	}

	public void setChildTags(List<SkinMainChildTagsEntity> childTags) {
		this.childTags = childTags;
	}

	/**
	 * Carries only the tag_id, type, tag_name and parent_id fields of the outer class, without
	 * desc, tips or children, so child entries cannot nest further. As an inner class it needs an
	 * enclosing SkinMainEntity to be created, as outer.new SkinMainChildTagsEntity().
	 */
	public class SkinMainChildTagsEntity implements Serializable {
		private String tag_id;

		private String type;

		private String tag_name;

		private String parent_id;

		public String getTag_id() {
			return tag_id;
		}

		public void setTag_id(String tag_id) {
			this.tag_id = tag_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTag_name() {
			return tag_name;
		}

		public void setTag_name(String tag_name) {
			this.tag_name = tag_name;
		}

		public String getParent_id() {
			return parent_id;
		}

		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}
	}

	public TipsEntity getTips() {
		return tips;
	}

	public void setTips(TipsEntity tips) {
		this.tips = tips;
	}

	/**
	 * Groups sixteen text fields, each a plain string with no default, so a caller must handle
	 * null for any tip that was never set.
	 */
	public class TipsEntity implements Serializable {
		private String moisture;
		/**
		 * min_interval and mask_time are strings, so any arithmetic on them needs parsing and must
		 * cope with null or non-numeric text.
		 */
		private String min_interval;
		private String moisture_promotion;
		private String mask_time;
		private String progress;
		private String save;
		private String progress_before;
		private String progress_after;
		/**
		 * result_before, result_before1 and result_before2 are three separate fields, not an
		 * indexed list; code choosing among them must call each accessor by name.
		 */
		private String result_before;
		private String result_before1;
		private String result_before2;
		private String share_tip;
		private String finish_mask;
		private String result_after;
		private String result_after4;
		private String tip_defaults;

		public String getShare_tip() {
			return share_tip;
		}

		public void setShare_tip(String share_tip) {
			this.share_tip = share_tip;
		}

		public String getResult_after4() {
			return result_after4;
		}

		public void setResult_after4(String result_after4) {
			this.result_after4 = result_after4;
		}

		public String getMin_interval() {
			return min_interval;
		}

		public void setMin_interval(String min_interval) {
			this.min_interval = min_interval;
		}

		public String getResult_before() {
			return result_before;
		}

		public void setResult_before(String result_before) {
			this.result_before = result_before;
		}

		public String getTip_defaults() {
			return tip_defaults;
		}

		public void setTip_defaults(String tip_defaults) {
			this.tip_defaults = tip_defaults;
		}

		public String getProgress() {
			return progress;
		}

		public void setProgress(String progress) {
			this.progress = progress;
		}

		public String getSave() {
			return save;
		}

		public void setSave(String save) {
			this.save = save;
		}

		public String getProgress_before() {
			return progress_before;
		}

		public void setProgress_before(String progress_before) {
			this.progress_before = progress_before;
		}

		public String getResult_before1() {
			return result_before1;
		}

		public void setResult_before1(String result_before1) {
			this.result_before1 = result_before1;
		}

		public String getMoisture() {
			return moisture;
		}

		public void setMoisture(String moisture) {
			this.moisture = moisture;
		}

		public String getResult_before2() {
			return result_before2;
		}

		public void setResult_before2(String result_before2) {
			this.result_before2 = result_before2;
		}

		public String getMask_time() {
			return mask_time;
		}

		public void setMask_time(String mask_time) {
			this.mask_time = mask_time;
		}

		public String getFinish_mask() {
			return finish_mask;
		}

		public void setFinish_mask(String finish_mask) {
			this.finish_mask = finish_mask;
		}

		public String getProgress_after() {
			return progress_after;
		}

		public void setProgress_after(String progress_after) {
			this.progress_after = progress_after;
		}

		public String getResult_after() {
			return result_after;
		}

		public void setResult_after(String result_after) {
			this.result_after = result_after;
		}

		public String getMoisture_promotion() {
			return moisture_promotion;
		}

		public void setMoisture_promotion(String moisture_promotion) {
			this.moisture_promotion = moisture_promotion;
		}

	}


}
