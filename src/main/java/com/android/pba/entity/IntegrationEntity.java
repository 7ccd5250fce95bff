/*
 * Holds one item: its point cost, four long timestamps (start, system, end and reserve end), total
 * and remaining counts, a status code and a point_type. It also carries a nested goods record and
 * a next record describing a following item. The nested classes are inner (non-static), so
 * building one in code needs an enclosing instance, for example entity.new goods(). Every method
 * is a plain getter, setter or toString, and none relates the timestamps or counts to each other.
 */
package com.android.pba.entity;

import java.util.List;

public class IntegrationEntity {
	 
	private String icon;
	private String snap_up_id;
	private String point_id;
	/**
	 * need_point is an int here, but next.need_point and next.start_time are Strings, so comparing
	 * this item with the next one needs parsing on the next side first.
	 */
	private int need_point;
	private long start_time;
	/**
	 * No method here computes a remaining duration from system_time, start_time and end_time, so
	 * any countdown is left to callers.
	 */
	private long system_time;
	private long end_time;
	private long reserve_end_time;
	private int total_num;
	/**
	 * Both counts default to 0, and nothing here checks that remaining_num stays at or below
	 * total_num.
	 */
	private int remaining_num;
	private int status;
	private goods goods;
	private next next;
	/**
	 * Has no default, so getPicture_desc() returns null until it is set.
	 */
	private List<String> picture_desc;
	private int point_type;
	/**
	 * Read through is_changed() and written through setIs_changed(). It defaults to false.
	 */
	private boolean is_changed;
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public List<String> getPicture_desc() {
		return picture_desc;
	}
	public void setPicture_desc(List<String> picture_desc) {
		this.picture_desc = picture_desc;
	}
	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getSnap_up_id() {
		return snap_up_id;
	}

	public void setSnap_up_id(String snap_up_id) {
		this.snap_up_id = snap_up_id;
	}

	public next getNext() {
		return next;
	}

	public void setNext(next next) {
		this.next = next;
	}

	public String getPoint_id() {
		return point_id;
	}

	public void setPoint_id(String point_id) {
		this.point_id = point_id;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getSystem_time() {
		return system_time;
	}

	public void setSystem_time(long system_time) {
		this.system_time = system_time;
	}

	public long getReserve_end_time() {
		return reserve_end_time;
	}

	public void setReserve_end_time(long reserve_end_time) {
		this.reserve_end_time = reserve_end_time;
	}

	public int getNeed_point() {
		return need_point;
	}

	public void setNeed_point(int need_point) {
		this.need_point = need_point;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	public int getRemaining_num() {
		return remaining_num;
	}

	public void setRemaining_num(int remaining_num) {
		this.remaining_num = remaining_num;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public goods getGoods() {
		return goods;
	}

	public void setGoods(goods goods) {
		this.goods = goods;
	}
	
	public int getPoint_type() {
		return point_type;
	}

	public void setPoint_type(int point_type) {
		this.point_type = point_type;
	}

 

	/**
	 * Carries a point id, a start time, a point cost and goods for a following item. start_time
	 * and need_point are Strings here.
	 */
	public class next {
		private String point_id;
		private String start_time;
		private String need_point;
		private goods goods;

		public String getPoint_id() {
			return point_id;
		}

		public void setPoint_id(String point_id) {
			this.point_id = point_id;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getNeed_point() {
			return need_point;
		}

		public void setNeed_point(String need_point) {
			this.need_point = need_point;
		}

		public goods getGoods() {
			return goods;
		}

		public void setGoods(goods goods) {
			this.goods = goods;
		}

		@Override
		public String toString() {
			return "next{" +
					"point_id='" + point_id + '\'' +
					", start_time='" + start_time + '\'' +
					", need_point='" + need_point + '\'' +
					", goods=" + goods +
					'}';
		}
	}

	/**
	 * Holds three price strings, shop_price, counter_price and need_money, and parses none of
	 * them.
	 */
	public class goods {
		private String brand_name;
		private String goods_name;
		private String outside_view;
		private String shop_price;
		private String spec;
		private String text_desc;
		/**
		 * Starts as null and holds name/value pairs of the inner params class.
		 */
		private List<params> params;
		private String goods_id;
		private String counter_price;// 专柜价格

		private String need_money;     //需要的金额
		public String getNeed_money() {
			return need_money;
		}

		public void setNeed_money(String need_money) {
			this.need_money = need_money;
		}

		public String getCounter_price() {
			return counter_price;
		}

		public void setCounter_price(String counter_price) {
			this.counter_price = counter_price;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getText_desc() {
			return text_desc;
		}

		public void setText_desc(String text_desc) {
			this.text_desc = text_desc;
		}

		public String getBrand_name() {
			return brand_name;
		}

		public void setBrand_name(String brand_name) {
			this.brand_name = brand_name;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getOutside_view() {
			return outside_view;
		}

		public void setOutside_view(String outside_view) {
			this.outside_view = outside_view;
		}

		public String getShop_price() {
			return shop_price;
		}

		public void setShop_price(String shop_price) {
			this.shop_price = shop_price;
		}

		public String getSpec() {
			return spec;
		}

		public void setSpec(String spec) {
			this.spec = spec;
		}

		public List<params> getParams() {
			return params;
		}

		public void setParams(List<params> params) {
			this.params = params;
		}

		@Override
		public String toString() {
			// Leaves out need_money, so that value never appears in this printed form.
			return "goods [brand_name=" + brand_name + ", goods_name="
					+ goods_name + ", outside_view=" + outside_view
					+ ", shop_price=" + shop_price + ", spec=" + spec
					+ ", text_desc=" + text_desc + ", params=" + params
					+ ", goods_id=" + goods_id + ", counter_price="
					+ counter_price + "]";
		}
	}

	public class params {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "params{" +
					"name='" + name + '\'' +
					", value='" + value + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		// Prints every outer field and uses the toString methods of goods and next. A null nested
		// record prints as null.
		return "IntegrationEntity{" +
				"snap_up_id='" + snap_up_id + '\'' +
				", icon='" + icon + '\'' +
				", start_time=" + start_time +
				", system_time=" + system_time +
				", end_time=" + end_time +
				", reserve_end_time=" + reserve_end_time +
				", point_id='" + point_id + '\'' +
				", need_point=" + need_point +
				", total_num=" + total_num +
				", remaining_num=" + remaining_num +
				", status=" + status +
				", goods=" + goods +
				", next=" + next +
				", picture_desc=" + picture_desc +
				", point_type=" + point_type +
				", is_changed=" + is_changed +
				'}';
	}

	public boolean is_changed() {
		return is_changed;
	}

	public void setIs_changed(boolean is_changed) {
		this.is_changed = is_changed;
	}
	
	
}
