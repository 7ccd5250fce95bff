package com.android.pba.entity;

/**
 * A configured banner or image of the invite, wallet and cut-price screens; the wallet code also
 * builds some in code with the same keys.
 */
public class Advertiste {
	private int height;
	private int width;
	private String image_url;
	private String content;
	private String recharge;
	private String first_recharge;
	private String manual;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getFirst_recharge() {
		return first_recharge;
	}

	public void setFirst_recharge(String first_recharge) {
		this.first_recharge = first_recharge;
	}

	public String getManual() {
		return manual;
	}

	public void setManual(String manual) {
		this.manual = manual;
	}
}
