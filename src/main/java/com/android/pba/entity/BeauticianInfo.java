/*
 * Advisor profile with ids, types, an int status, a nickname, an avatar, a double star rating,
 * times, an order count, descriptive texts and a list of BeauticianService entries. It can be
 * built empty or filled in full through the long constructor. The status is stored as an int, but
 * getStatus turns it into a label, so the getter and setter do not round-trip; toString prints the
 * raw int.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class BeauticianInfo {

	/**
	 * "advisor_id": "阿姨id",
            "job_type": "job 类型",
            "profession_type": "专业类型",
            "status": "阿姨状态",
            "nickname": "阿姨姓名",
            "avatar": "阿姨头像",
            "star": "star 评分",
            "add_time": "入门时间",
            "ekefu": "ekefu 账号",
            "order": "接单数",
            "desc": "专家标签",
            "content": "专家描述",
            "info": "专家简介"
	 */
	private String advisor_id;
	private String job_type;
	private String profession_type;
	private int status;
	private String nickname;
	private String avatar;
	/**
	 * A double, so fractional ratings are kept as given.
	 */
	private double star;
	private String add_time;
	private String ekefu;
	/**
	 * The order count is a String, not a number.
	 */
	private String order;
	private String desc;
	private String content;
	private String info;
	/**
	 * Starts as an empty list, but both the full constructor and setBeauticianServices replace the
	 * reference, so a null argument leaves it null.
	 */
	private List<BeauticianService> beauticianServices = new ArrayList<BeauticianService>();

	/**
	 * Copies each argument straight into its field, in declaration order, with no checks.
	 */
	public BeauticianInfo(String advisor_id, String job_type,
			String profession_type, int status, String nickname, String avatar,
			double star, String add_time, String ekefu, String order,
			String desc, String content, String info,
			List<BeauticianService> beauticianServices) {
		super();
		this.advisor_id = advisor_id;
		this.job_type = job_type;
		this.profession_type = profession_type;
		this.status = status;
		this.nickname = nickname;
		this.avatar = avatar;
		this.star = star;
		this.add_time = add_time;
		this.ekefu = ekefu;
		this.order = order;
		this.desc = desc;
		this.content = content;
		this.info = info;
		this.beauticianServices = beauticianServices;
	}

	/**
	 * Leaves the service list empty and every other field at its Java default, with status at 0.
	 */
	public BeauticianInfo() {
		super();
	}

	public String getAdvisor_id() {
		return advisor_id;
	}

	public void setAdvisor_id(String advisor_id) {
		this.advisor_id = advisor_id;
	}

	public String getJob_type() {
		return job_type;
	}

	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}

	public String getProfession_type() {
		return profession_type;
	}

	public void setProfession_type(String profession_type) {
		this.profession_type = profession_type;
	}

	/**
	 * Maps the stored int to a label: 1 gives 在线, 2 gives 离线, 3 gives 关闭, and any other value,
	 * including the default 0, gives an empty string. For example, setStatus(2) then getStatus()
	 * returns 离线, not 2.
	 */
	public String getStatus() {

		String status_str = "";
		if (status == 1) {
			status_str = "在线";
		} else if (status == 2) {
			status_str = "离线";
		} else if (status == 3) {
			status_str = "关闭";
		}

		return status_str;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getEkefu() {
		return ekefu;
	}

	public void setEkefu(String ekefu) {
		this.ekefu = ekefu;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<BeauticianService> getBeauticianServices() {
		return beauticianServices;
	}

	public void setBeauticianServices(
			List<BeauticianService> beauticianServices) {
		this.beauticianServices = beauticianServices;
	}

	@Override
	public String toString() {
		// Prints the raw int status, not the label from getStatus.
		return "BeauticianInfo [advisor_id=" + advisor_id + ", job_type="
				+ job_type + ", profession_type=" + profession_type
				+ ", status=" + status + ", nickname=" + nickname + ", avatar="
				+ avatar + ", star=" + star + ", add_time=" + add_time
				+ ", ekefu=" + ekefu + ", order=" + order + ", desc=" + desc
				+ ", content=" + content + ", info=" + info
				+ ", beauticianServices=" + beauticianServices + "]";
	}

}
