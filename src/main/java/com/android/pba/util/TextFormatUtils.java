/*
 * Gathers static text helpers: restoring AppConfig defaults, coloring keyword matches, mapping
 * numeric order and payment status codes to Chinese labels, checking mobile numbers, and parsing
 * or formatting numbers. The helpers share no state; only resetDefaultSettings writes outside its
 * arguments, to AppConfig's static fields.
 */
package com.android.pba.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.android.pba.R;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Writes the same values AppConfig declares, with 300 equal to its 5*60 seconds; lastSyncTime,
	 * mode and the other AppConfig fields keep their current values.
	 */
	public static void resetDefaultSettings(){
		AppConfig.isPushEnabled=false;
		AppConfig.isLocationEnabled=false;
		AppConfig.isShareEnabled=false;
		AppConfig.isVoiceEnabled=false; 

		 
		AppConfig.reminderStartHour=7; 
		AppConfig.reminderStartMinute=0;  
		 
		AppConfig.reminderEndHour=23;
		AppConfig.reminderEndMinute=59; 
		
		AppConfig.reminderIntervalSeconds=300;
	}

	/**
	 * 关键字高亮
	 * 
	 * @return
	 */
	public static SpannableStringBuilder highlightKeywords(Context c,
			String info, String keywords) {
		SpannableStringBuilder builder = new SpannableStringBuilder(info);
		if (!TextUtils.isEmpty(keywords)) {
			// Keywords are split on single spaces and each is matched literally (Pattern.quote)
			// against lower-cased text, so "lip red" on "Red Lip" colors characters 0-3 and 4-7.
			String[] keywordss = keywords.split(" ");
			for (String k : keywordss) {
				Pattern p = Pattern.compile(Pattern.quote(k.toLowerCase()));
				Matcher matcher = p.matcher(info.toLowerCase());
				while (matcher.find()) {
					// 设置高亮 颜色
					builder.setSpan(
							new ForegroundColorSpan(c.getResources()
									.getColor(R.color.pba_color_red)),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}

	/**
	 * 将支付的状态码转换成文字信息
	 * 
	 * @param str
	 * @return
	 */
	public static String getPayStatusText(String str) {
		String orderText = "";
		// Integer.parseInt throws NumberFormatException for null or non-numeric codes; any
		// unlisted number falls to "处理中".
		switch (Integer.parseInt(str)) {
		case 10:
			orderText = "待付款";
			break;
		case 20:
			orderText = "已付款";
			break;
		case 30:
			orderText = "缺货";
			break;
		case 35:
			orderText = "配货中";
			break;
		case 40:
			orderText = "已发货";
			break;
		case 50:
			orderText = "已完成";
			break;
		case 60:
			orderText = "无效订单";
			break;
		case 70:
			orderText = "退货/退款中";
			break;
		default:
			orderText = "处理中";
			break;
		}
		return orderText;
	}

	/**
	 * 将订单状态码转换成售后操作的文字
	 * 
	 * */
	public static String getAfterSaleStatusText(String str) {
		String orderText = "";
		// Several codes share a label: 10 and 15 give "去付款", and 20, 25, 30, 35 and 50 give
		// "申请售后"; unlisted codes give "处理中".
		switch (Integer.parseInt(str)) {
		case 10:
			orderText = "去付款";
			break;
		case 15:
			orderText = "去付款";
			break;
		case 20:
			orderText = "申请售后";
			break;
		case 25:
			orderText = "申请售后";
			break;
		case 30:
			orderText = "申请售后";
			break;
		case 35:
			orderText = "申请售后";
			break;
		case 40:
			orderText = "确认收货";
			break;
		case 50:
			orderText = "申请售后";
			break;
		case 60:
			orderText = "无效订单";
			break;
		case 70:
			orderText = "查询进度";
			break;
		default:
			orderText = "处理中";
			break;
		}
		return orderText;
	}

	/*status          订单当前状态
	10  已提交
	20 处理中
	30  已结束
	40  已关闭*/
	public static String getOrderStatusText(String str) {
		String orderText = "";
		switch (Integer.parseInt(str)) {
		case 10:
			orderText = "已提交";
			break;
		case 20:
			orderText = "处理中";
			break;
		case 30:
			orderText = "已结束";
			break;
		case 40:
			orderText = "已关闭";
			break;
		// Unlike the two mappings above, an unlisted code here gives an empty string.
		default:
			orderText = "";
			break;
		}
		return orderText;
	}

	/**
	 * 手机号码格式验证
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isValidPhoneNumber(String phone) {

		// Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8, then nine digits;
		// "13812345678" passes, "12812345678" fails. A null phone throws NullPointerException at
		// matcher.
		Pattern pattern = Pattern.compile("^1[34578][0-9]\\d{8}$");

		Matcher mc = pattern.matcher(phone);

		return mc.matches();
	}

	public static double parseDoubleOrZero(String s) {
		// Only null and "" map to 0; other non-numeric text, such as "abc", throws
		// NumberFormatException, unlike the int and long parsers below.
		return (s == null || s.equals("")) ? 0 : Double.valueOf(s);
	}

	/**
	 * Null, "" or text that is no whole number gives 0 (values come from entities and prefs).
	 */
	public static int parseIntOrZero(String s) {
		try {
			// Input is trimmed, so " 42 " gives 42, and a blank "  " trims to "" and reaches the
			// catch as 0.
			return (s == null || s.equals("")) ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long parseLongOrZero(String s) {
		try {
			// Same rules as parseIntOrZero, but values beyond int range, such as "3000000000",
			// still parse.
			return (s == null || s.equals("")) ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 保留两位小数
	public static String formatPrice(String price) {

		if (price == null || price.equals(""))
			return "";
		// Non-numeric text throws NumberFormatException; "12.5" becomes "12.50" and "3" becomes
		// "3.00". DecimalFormat uses the default locale's symbols, so the decimal separator can
		// differ by locale.
		double p = Double.valueOf(price);
		DecimalFormat df = new DecimalFormat("0.00");

		return df.format(p);
	}
}
