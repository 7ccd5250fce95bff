/*
 * Parcelable result holding an sso value, a tip, a point value, sign-in and activity flags, and a
 * list of reward records with nested gift bags. Only sso, tip and point go through a Parcel:
 * writeToParcel writes them in that order and CREATOR reads them back in the same order into a
 * fresh instance. So continue_signin_day, is_activity, is_everyday_first_login and reward come
 * back null after a Parcel round trip. Record and GitBag are inner classes of plain String and
 * list fields.
 */
package com.android.pba.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AsynchroniztionExEntity implements Parcelable {
	private String sso;
	private String tip;
	private String continue_signin_day;
	private String is_activity;
	private String point;
	private String is_everyday_first_login;
	private List<Record> reward;

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getSso() {
		return sso;
	}

	public void setSso(String sso) {
		this.sso = sso;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		return "Asynchroniztion [sso=" + sso + ", tip=" + tip + ", point="
				+ point + "]";
	}

	/**
	 * Returns 0 because no special objects such as file descriptors are written to the Parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order sso, tip, point must match the read order in readEntity; a new field has to
	 * be added at the same position in both, or values land in the wrong fields. The flags
	 * argument is not used.
	 */
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(sso);
		parcel.writeString(tip);
		parcel.writeString(point);
	}

	/**
	 * Declared as a raw Creator, so createFromParcel and newArray return Object and pass the work
	 * to the typed helpers createArray and readEntity.
	 */
	public static final Creator<AsynchroniztionExEntity> CREATOR = new Creator() {
		public Object createFromParcel(Parcel parcel) {
			return readEntity(parcel);
		}

		public Object[] newArray(int size) {
			return createArray(size);
		}

		public AsynchroniztionExEntity[] createArray(int size) {
			return new AsynchroniztionExEntity[size];
		}

		// Reads three Strings in write order into a new instance; every other field stays null.
		public AsynchroniztionExEntity readEntity(Parcel parcel) {
			AsynchroniztionExEntity en = new AsynchroniztionExEntity();
			en.setSso(parcel.readString());
			en.setTip(parcel.readString());
			en.setPoint(parcel.readString());
			return en;
		}
	};

	public String getIs_everyday_first_login() {
		return is_everyday_first_login;
	}

	public void setIs_everyday_first_login(String is_everyday_first_login) {
		this.is_everyday_first_login = is_everyday_first_login;
	}

	public String getIs_activity() {
		return is_activity;
	}

	public void setIs_activity(String is_activity) {
		this.is_activity = is_activity;
	}

	public String getContinue_signin_day() {
		return continue_signin_day;
	}

	public void setContinue_signin_day(String continue_signin_day) {
		this.continue_signin_day = continue_signin_day;
	}

	public List<Record> getReward() {
		return reward;
	}

	public void setReward(List<Record> reward) {
		this.reward = reward;
	}

	/**
	 * Returns the same static CREATOR instance each time.
	 */
	public static Creator<AsynchroniztionExEntity> getCreator() {
		return CREATOR;
	}

	/**
	 * A non-static inner class, so each Record can only be created through an enclosing
	 * AsynchroniztionExEntity instance.
	 */
	public class Record {
		private String continue_signin_day;
		private String icon;
		private String get_status;
		private List<GitBag> gift_bag;

		public String getContinue_signin_day() {
			return continue_signin_day;
		}

		public void setContinue_signin_day(String continue_signin_day) {
			this.continue_signin_day = continue_signin_day;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getGet_status() {
			return get_status;
		}

		public void setGet_status(String get_status) {
			this.get_status = get_status;
		}

		public List<GitBag> getGift_bag() {
			return gift_bag;
		}

		public void setGift_bag(List<GitBag> gift_bag) {
			this.gift_bag = gift_bag;
		}

		/**
		 * Nested as an inner class of Record, so creating a GitBag needs a Record, which in turn
		 * needs an outer entity.
		 */
		public class GitBag {
			private String type;
			private String num;

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getNum() {
				return num;
			}

			public void setNum(String num) {
				this.num = num;
			}

		}

	}

}
