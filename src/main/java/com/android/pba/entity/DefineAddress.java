/*
 * Holds one address record with its contact numbers, region, usability flags, owner id and day and
 * time strings. It can be built empty and filled by setters, or filled in one step by the
 * sixteen-argument constructor. Every getter returns what was last stored, with no checks.
 */
package com.android.pba.entity;

public class DefineAddress {

	private String zip;

	private AddPhone phone;

	private String zipcode;

	private String tel;

	private String addr;

	private String is_usable;

	private String addr_id;

	private String member_id;

	private String specal_day;

	private String time;

	private String area;

	private String usable;

	private String def_addr;

	private String name;

	private String day;

	private String mobile;

	/**
	 * Leaves every field null, including phone.
	 */
	public DefineAddress() {
		super();
	}

	/**
	 * Parameters map by position in the same order as the fields; fifteen of them are Strings, so
	 * a swapped pair compiles and silently stores values in the wrong fields.
	 */
	public DefineAddress(String zip, AddPhone phone, String zipcode,
			String tel, String addr, String is_usable, String addr_id,
			String member_id, String specal_day, String time, String area,
			String usable, String def_addr, String name, String day,
			String mobile) {
		super();
		this.zip = zip;
		this.phone = phone;
		this.zipcode = zipcode;
		this.tel = tel;
		this.addr = addr;
		this.is_usable = is_usable;
		this.addr_id = addr_id;
		this.member_id = member_id;
		this.specal_day = specal_day;
		this.time = time;
		this.area = area;
		this.usable = usable;
		this.def_addr = def_addr;
		this.name = name;
		this.day = day;
		this.mobile = mobile;
	}

	/**
	 * zip and zipcode are separate fields: setting one does not change the other, so callers must
	 * pick which one they read.
	 */
	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public AddPhone getPhone() {
		return phone;
	}

	public void setPhone(AddPhone phone) {
		this.phone = phone;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * tel, mobile and phone are three independent values; phone is an AddPhone object and the
	 * other two are plain Strings.
	 */
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * is_usable and usable are stored separately, as are day and specal_day, and nothing here
	 * keeps either pair in agreement.
	 */
	public String getIs_usable() {
		return is_usable;
	}

	public void setIs_usable(String is_usable) {
		this.is_usable = is_usable;
	}

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getSpecal_day() {
		return specal_day;
	}

	public void setSpecal_day(String specal_day) {
		this.specal_day = specal_day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUsable() {
		return usable;
	}

	public void setUsable(String usable) {
		this.usable = usable;
	}

	public String getDef_addr() {
		return def_addr;
	}

	public void setDef_addr(String def_addr) {
		this.def_addr = def_addr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		// phone is rendered through AddPhone's own toString, and prints as null if never set.
		return "DefineAddress [zip=" + zip + ", phone=" + phone + ", zipcode="
				+ zipcode + ", tel=" + tel + ", addr=" + addr + ", is_usable="
				+ is_usable + ", addr_id=" + addr_id + ", member_id="
				+ member_id + ", specal_day=" + specal_day + ", time=" + time
				+ ", area=" + area + ", usable=" + usable + ", def_addr="
				+ def_addr + ", name=" + name + ", day=" + day + ", mobile="
				+ mobile + "]";
	}

}
