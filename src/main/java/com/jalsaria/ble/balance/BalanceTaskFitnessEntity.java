/*
 * A fitness mission with its name, description, share link id and total_progress, plus a nested
 * UserData holding the current user's log id, status and progress. The mission's fixed data is
 * read from the outer object and the user's own state from user_data.
 */
package com.jalsaria.ble.balance;

/**
 * 健身任务（api/mission/list/），user_data 为当前用户的领取与进度，未领取时为空
 */
public class BalanceTaskFitnessEntity {
	private String mission_id;
	private String mission_name;
	private String mission_desc;
	private String link_share_id;
	private int total_progress;
	/**
	 * Can be null for a mission the user has not taken, so it must be checked before status or
	 * progress is read.
	 */
	private UserData user_data;

	public String getMission_id() {
		return mission_id;
	}

	public void setMission_id(String mission_id) {
		this.mission_id = mission_id;
	}

	public String getMission_name() {
		return mission_name;
	}

	public void setMission_name(String mission_name) {
		this.mission_name = mission_name;
	}

	public String getMission_desc() {
		return mission_desc;
	}

	public void setMission_desc(String mission_desc) {
		this.mission_desc = mission_desc;
	}

	public String getLink_share_id() {
		return link_share_id;
	}

	public void setLink_share_id(String link_share_id) {
		this.link_share_id = link_share_id;
	}

	public int getTotal_progress() {
		return total_progress;
	}

	public void setTotal_progress(int total_progress) {
		this.total_progress = total_progress;
	}

	public UserData getUser_data() {
		return user_data;
	}

	public void setUser_data(UserData user_data) {
		this.user_data = user_data;
	}

	/**
	 * status：空 未领取，1 进行中，3 可完成，4 已完成，5 尚未开始，6 未完成
	 */
	public static class UserData {
		private String log_id;
		private String status;
		/**
		 * Measured against the outer mission's total_progress, e.g. 3 of 7; an int never set reads
		 * as 0.
		 */
		private int progress;

		public String getLog_id() {
			return log_id;
		}

		public void setLog_id(String log_id) {
			this.log_id = log_id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}
}
