/*
 * Sends requests that either move a recycled item back into the cart or delete it, and turns goods
 * lists into JSON array strings for other requests. Both request methods map an integer type to a
 * single id parameter and issue a GET through the shared VolleyManager. They report the result to
 * the one registered OnCartChangedListener as a code plus the list position. The two static
 * builders walk the list in order and write one JSON object per GoodsList, choosing keys by its
 * type string. buildCartJson also adds a price that getPrice picks per type.
 */
package com.android.pba.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.pba.entity.GoodsList;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartRecycleManager {

	public static final String TAG = CartRecycleManager.class.getSimpleName();
	
	/**
	 * afterChanged gets code 2 after a successful move to cart, 3 after a successful delete, and
	 * -1 when either request fails. position is the value the caller passed in, returned
	 * unchanged.
	 */
	public static interface OnCartChangedListener {
		void afterChanged(int code, int position);
	}
	
	/**
	 * Only one listener is held, and a later setListener replaces it. When it is null, results are
	 * still toasted or posted on the event bus but nobody is told the code.
	 */
	private OnCartChangedListener listener;
	
	public void setListener(OnCartChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Besides "type", only the id that matches type is sent, so the other id arguments may be
	 * null. Type 2 sends bargain_goods_id under the key point_log_id. Any type outside 1 to 5
	 * sends "type" alone. The activity argument is not read.
	 */
	public void recycleToCart(Context activity,String bargain_collect_id,String bargain_goods_id,String bn_goods_id,String buyLogId, String p_ma_use_id , final int position , int type, final GoodsList goods) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		if (type == 1) {
			params.put("bn_goods_id", bn_goods_id);
		} else if (type == 2) {
			params.put("point_log_id", bargain_goods_id);
		} else if (type == 3) {
			params.put("snap_up_log_id", buyLogId);
		} else if (type == 4) {
			params.put("p_ma_use_id", p_ma_use_id);
		} else if (type == 5){
			params.put("bargain_collect_id", bargain_collect_id);
		}
		
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/recycletocart/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// The listener is told first, and then goods is posted on the default EventBus so
				// that subscribers to GoodsList events also learn of the move.
				if (listener != null)
					listener.afterChanged(2, position);
				de.greenrobot.event.EventBus.getDefault().post(goods);
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (listener != null) 
					listener.afterChanged(-1, position);
				// Shows the server's error message when there is one, and otherwise a fixed
				// network-failure text.
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您网络不给力" : error.getErrMsg());
			}
		}, null);
	}
	
	/**
	 * Uses the same type-to-parameter mapping as recycleToCart. Success reports code 3 and, unlike
	 * recycleToCart, posts nothing on the event bus.
	 */
	public void deleteRecycle(Context activity,String bargain_collect_id, String bargain_goods_id, String bn_goods_id,String buyLogId, String p_ma_use_id  ,  final int position ,int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		if (type == 1) {
			params.put("bn_goods_id", bn_goods_id);
		} else if (type == 2) {
			params.put("point_log_id", bargain_goods_id);
		} else if (type == 3) {
			params.put("snap_up_log_id", buyLogId);
		} else if (type == 4) {
			params.put("p_ma_use_id", p_ma_use_id);
		} else if (type == 5){
			params.put("bargain_collect_id", bargain_collect_id);
		}
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/deleterecycle/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (listener != null) 
					listener.afterChanged(3, position);
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (listener != null) 
					listener.afterChanged(-1, position);
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您网络不给力" : error.getErrMsg());
			}
		}, null);
	}
	
	
	/**
	 * 构建商品列表json
	 */
	public static String buildRecycleJson(List<GoodsList> list){
		// type is written as a bare, unquoted value, so it must be numeric text. Id values are
		// written as quoted strings. Type "5" adds bargain_goods_id, bn_goods_id, finally_pay and
		// a fixed goods_num of "1". "4" adds p_ma_use_id, bn_goods_id and "1". "3" and "2" add
		// only their log id. Any other type adds bn_goods_id and the raw goods_num. Example: one
		// type "3" item with id 9 gives [{"type":3,"snap_up_log_id":"9"}].
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		int size = list.size();
		for (int i=0; i<size; i++) {
			GoodsList gl = list.get(i);
			sb.append("{");
			sb.append("\"type\":");
			sb.append(gl.getType()+",");
			// getType() must not be null here, or equals throws.
			if (gl.getType().equals("5")) {
				sb.append("\"bargain_goods_id\":");
				sb.append("\""+gl.getBargain_goods_id()+"\",");
				sb.append("\"bn_goods_id\":");
				sb.append("\""+gl.getBn_goods_id()+"\",");
				sb.append("\"finally_pay\":");
				sb.append("\""+gl.getFinally_pay()+"\",");
				sb.append("\"goods_num\":");
				sb.append("\""+"1"+"\"");
			}else if(gl.getType().equals("4")){
				sb.append("\"p_ma_use_id\":");
				sb.append("\""+gl.getP_ma_use_id()+"\",");
				sb.append("\"bn_goods_id\":");
				sb.append("\""+gl.getBn_goods_id()+"\",");
				sb.append("\"goods_num\":");
				sb.append("\""+"1"+"\"");
			}else if(gl.getType().equals("3")){
				sb.append("\"snap_up_log_id\":");
				sb.append("\""+gl.getSnap_up_log_id()+"\"");
			}else if(gl.getType().equals("2")){
				sb.append("\"point_log_id\":");
				sb.append("\""+gl.getPoint_log_id()+"\"");
			}else {
				sb.append("\"bn_goods_id\":");
				sb.append("\""+gl.getBn_goods_id()+"\",");
				sb.append("\"goods_num\":");
				sb.append(gl.getGoods_num());
			}
			// A comma goes only between objects, so an empty list gives "[]".
			if (i==size-1) {
				sb.append("}");
			}else {
				sb.append("},");
			}
		}
		sb.append("]");
		Logger.logError("devlog", "d == " + sb.toString());
		return sb.toString();
	}
	/**
	 * 构建含价格的商品列表json
	 */
	public static String buildCartJson(List<GoodsList> list){
		// Every item gets the same five keys whatever its type. goods_num and is_freight are
		// written unquoted and price is quoted. Example: type 1, id 7, two items, empty is_freight
		// and shop price 9.9 give
		// {"type":1,"bn_goods_id":"7","goods_num":2,"is_freight":0,"price":"9.9"}.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		int size = list.size();
		for (int i=0; i<size; i++) {
			GoodsList gl = list.get(i);
			sb.append("{");
			sb.append("\"type\":");
			sb.append(gl.getType()+",");
			sb.append("\"bn_goods_id\":");
			sb.append("\""+gl.getBn_goods_id()+"\",");
			sb.append("\"goods_num\":");
			sb.append(gl.getGoods_num()+",");
			sb.append("\"is_freight\":");
			// An empty or missing is_freight is written as 0 so the value after the key is never
			// blank.
			if(TextUtils.isEmpty(gl.getIs_freight())){
				sb.append("0,");
			}else{
				sb.append(gl.getIs_freight()+",");
			}
			
			sb.append("\"price\":");
			sb.append("\""+getPrice(gl)+"\"");
			
			if(i==size-1){
				sb.append("}");
			}else{
				sb.append("},");
			}
		}
		
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Type "2" uses need_money when it is neither empty nor "0", and otherwise gives "0". "5" uses
	 * finally_pay, or shop_price when finally_pay is empty. "6" uses finally_pay. All three pass
	 * the value through multiplyPrice with "1". Every other type, including a null type, returns
	 * shop_price as it is.
	 */
	private static String getPrice(GoodsList gl){
		String price = "";
		String type = gl.getType();
		if("2".equals(type)){
			boolean neednum = !TextUtils.isEmpty(gl.getNeed_money()) && !gl.getNeed_money().equals("0");
			if (neednum) {
				price = AppUtils.multiplyPrice(gl.getNeed_money(), "1");
				
			}else{
				price = "0";
			}
			
		}else if("5".equals(type)){
			price = AppUtils.multiplyPrice(TextUtils.isEmpty(gl.getFinally_pay()) ? gl.getShop_price(): gl.getFinally_pay(), "1");
		}else if ("6".equals(type)) {
			price = AppUtils.multiplyPrice(gl.getFinally_pay(), "1");
		}else{
			price = gl.getShop_price();
		}
		Log.e("devlog", "price == " + price);
		return price;
	}
	
}
