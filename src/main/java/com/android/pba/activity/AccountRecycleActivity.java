/*
 * Shows the user's cart recycle bin. It loads the bin's goods over Volley into mGoods, which
 * AcctountRecycleAdapter renders, and lets the user move single goods back to the cart, delete
 * them, or empty the whole bin. initView wires the views, creates a CartRecycleManager with this
 * activity as its change listener, and starts the first load with state -1. Per-item actions go
 * through cartManager, and afterChanged removes the affected row once the manager reports back.
 * mListView, mLoadLayout and mBlankView are inherited fields that initView assigns, and network
 * callbacks skip all UI work once the activity is finishing.
 */
package com.android.pba.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AcctountRecycleAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.logic.CartRecycleManager;
import com.android.pba.logic.CartRecycleManager.OnCartChangedListener;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountRecycleActivity extends HttpRequestBaseFragmentActivity implements OnClickListener,OnCartChangedListener{

	/**
	 * Static and public, so it outlives this activity; afterChanged sets it to true when the
	 * reported type is 2, and nothing here resets it.
	 */
	public static boolean IsAddToCart = false;
	private TextView mCleanTextView;
	private List<GoodsList> mGoods = new ArrayList<GoodsList>();
	private AcctountRecycleAdapter adapter;
	private CartRecycleManager cartManager;
	private LoadDialog mLoadDialog ;
	private TipDialog mTipDialog;
	/**
	 * Lock used only by afterChanged, so a removal and the switch to the empty state happen as one
	 * step.
	 */
	Object mObject = new Object();
	
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_account_recycle;
	}

	@Override
	protected void initView() {
		
		initToolbar("回收站");
		
		mCleanTextView = (TextView)findViewById(R.id.header_menu);
		mCleanTextView.setText("清空");
		mCleanTextView.setOnClickListener(this);
		
		mListView = (LoadMoreListView)findViewById(R.id.recycle_lv);
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		mBlankView = (BlankView)findViewById(R.id.blank_view);
		mBlankView.setTipText("您购物车中没任何商品");
		mBlankView.setActionGone();
		mBlankView.setOnBtnClickListener(blankListener);
		
		// The adapter shares the mGoods list, so every add, remove or clear on it must be followed
		// by notifyDataSetChanged.
		adapter = new AcctountRecycleAdapter(this, mGoods);
		mListView.setAdapter(adapter);
		cartManager = new CartRecycleManager();
		cartManager.setListener(this);

		initDialog();
		// -1 marks the first load; only in that state does an empty response become a failure
		// message.
		doGetData(-1);
	}

	private void initDialog() {
		mLoadDialog = new LoadDialog(this);
		mTipDialog = new TipDialog(this);
		mTipDialog.setTip("是否清空回收站?");
		mTipDialog.setSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
				cleanData();
			}
		});
		
	}
	
	@Override
	protected void doGetData(final int state) {
		// For any state other than -1, an empty response is dropped and the current list stays as
		// it is. Errors always report, using the error's own text when it has one and a default
		// network message otherwise.
		VolleyManager.getInstance().getSimple("http://app.shop.example/api/cart/recyclelist/", new ResponseListener<String>() {
			
			@Override
			public void onResponse(String response) {
				if (!isFinishing()) {
					mLoadLayout.setVisibility(View.GONE);
					if(VolleyManager.getInstance().isEmptyResponse(response)){
						if(state == -1){
							AccountRecycleActivity.this.doGetDataFailed("回收站商品为空",state);
						}
					} else {
						AccountRecycleActivity.this.doGetDataSuccess(response,state);
					}
					
				}
			}
		}, new ErrorListener() {
			
			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					mLoadLayout.setVisibility(View.GONE);
					AccountRecycleActivity.this.doGetDataFailed(error!=null && !TextUtils.isEmpty(error.getErrMsg())?error.getErrMsg():"您的网络不给力",state);
				}
			}
		}, "AccountRecycleActivity_doGetData");
		addVolleyTag("AccountRecycleActivity_doGetData");
	}

	@Override
	protected void handleDataSuccess(String response) {
		// TypeToken keeps the generic List<GoodsList> type for Gson; a null or empty parse adds
		// nothing and skips the adapter refresh.
		Type collectionType = new TypeToken<List<GoodsList>>(){}.getType();
		List<GoodsList> datas = new Gson().fromJson(response, collectionType);
		if(datas!=null && !datas.isEmpty()){
			mGoods.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void clearData() {
		mGoods.clear();
	}
	
	public void cartRecyleGoods(int pos){
		// pos indexes mGoods directly, so it must come from the current list. The load dialog
		// shown here is closed by afterChanged when the call succeeds, or right here when the
		// entry is null.
		if(mGoods==null || mGoods.isEmpty()) return;
		mLoadDialog.show();
		GoodsList list = mGoods.get(pos);
	
		if (list != null) {
			// The item's type string is parsed as an int before the call, so it must hold a
			// number.
			cartManager.recycleToCart(this,list.getBargain_collect_id(), list.getPoint_log_id(), list.getBn_goods_id(), 
					list.getSnap_up_log_id(), list.getP_ma_use_id(), pos,Integer.parseInt(list.getType()),list);
		}else{
			mLoadDialog.dismiss();
		}
	}
	
	public void delRecyleGoods(int pos){
		if(mGoods==null || mGoods.isEmpty()) return;
		mLoadDialog.show();
		GoodsList list = mGoods.get(pos);
		if (list != null) {
			cartManager.deleteRecycle(this,list.getBargain_collect_id(), list.getPoint_log_id(), list.getBn_goods_id(),
					list.getSnap_up_log_id(), list.getP_ma_use_id(), pos,Integer.parseInt(list.getType()));
		}else{
			mLoadDialog.dismiss();
		}
		
	}
	

	@Override
	protected void onDestroy() {
		if(adapter != null){
			// Gives the adapter its cleanup call before the base teardown; adapter is null only if
			// initView never ran.
			adapter.timerRecycle();
		}
		super.onDestroy();
	}
	

	@Override
	public void afterChanged(int type,int pos) {
		synchronized(mObject){
			mLoadDialog.dismiss();
			// Removal is by index, so pos must still point at the row the action was started from.
			mGoods.remove(pos);
			adapter.notifyDataSetChanged();
			if(type==2){
				AccountRecycleActivity.IsAddToCart = true;
			}
			// Once the last item is gone, the blank view with the cleared text replaces the list.
			if(mGoods==null || mGoods.isEmpty()){
				mBlankView.setTipText("回收站已清空");
				mBlankView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Header menu click: an empty bin only shows a toast; otherwise the confirm dialog runs
		// cleanData from its sure button.
		if(mGoods.isEmpty()){
			ToastUtils.showShortToast("回收站已为空了");
		}else{
			mTipDialog.show();
		}
	}

	/**
	 * Retry from the blank view shows the loader, hides the other two views and reloads as a first
	 * load (-1).
	 */
	private OnClickListener blankListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mLoadLayout.setVisibility(View.VISIBLE);
			mBlankView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			doGetData(-1);
		}
	};
	
	/**
	 * Sends the clear request with no parameters. On success the local list is emptied without a
	 * reload; on error the list stays unchanged and only a toast appears.
	 */
	private void cleanData() {
		mLoadDialog.show();
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/clearrecycle/",null,  new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (!isFinishing()) {
					mLoadDialog.dismiss();
					mGoods.clear();
					adapter.notifyDataSetChanged();
					mBlankView.setTipText("回收站已清空");
					mBlankView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					mLoadDialog.dismiss();
					ToastUtils.showShortToast(error != null && !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "您的网络不给力");

				}
			}
		}, "AccountRecycleActivity_cleanData");
		// Same string as the request tag passed just above.
		addVolleyTag("AccountRecycleActivity_cleanData");
	}

}
